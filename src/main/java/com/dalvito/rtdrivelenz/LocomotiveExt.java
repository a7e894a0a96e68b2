package com.dalvito.rtdrivelenz;

/**
 * One row of the engines table: the category and picture of a locomotive, keyed by the same
 * address as Locomotive, plus four spare text fields.
 */
public class LocomotiveExt {

	// adresse de la loco
	private int address;

	private String category;

	// image de la loco (PNG), null tant qu'aucune image n'est enregistrée
	private byte[] imgLoco;

	private String field1;

	private String field2;

	private String field3;

	private String field4;

	/**
	 * Leaves address at 0 and the strings and picture null until the setters fill them.
	 */
	public LocomotiveExt() {
		super();
	}

	public int getAddress() {
		return address;
	}

	public String getCategory() {
		return category;
	}

	public byte[] getImgLoco() {
		return imgLoco;
	}

	public String getField1() {
		return field1;
	}

	public String getField2() {
		return field2;
	}

	public String getField3() {
		return field3;
	}

	public String getField4() {
		return field4;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setImgLoco(byte[] imgLoco) {
		this.imgLoco = imgLoco;
	}

	public void setField1(String field1) {
		this.field1 = field1;
	}

	public void setField2(String field2) {
		this.field2 = field2;
	}

	public void setField3(String field3) {
		this.field3 = field3;
	}

	public void setField4(String field4) {
		this.field4 = field4;
	}

}
