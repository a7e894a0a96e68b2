/*
 * Holds one locomotive record of six values, address, name, vmax, vcran, groupname and reserved,
 * filled all at once by the six-argument constructor or one at a time through setters, and read
 * back through getters. toString joins all six into one line, printing a null string as null.
 */
package com.dalvito.rtdrivelenz;

public class Locomotive {
	
	// adresse de la loco
	private int address;
	
	private String name;
	
	private int vmax;
	
	private int vcran;
	
	private String groupname;
	
	private String reserved;

	public Locomotive(int address, String name, int vmax, int vcran, String groupname, String reserved) {
		super();
		this.address = address;
		this.name = name;
		this.vmax = vmax;
		this.vcran = vcran;
		this.groupname = groupname;
		this.reserved = reserved;
	}

	/**
	 * Leaves address, vmax and vcran at 0 and the three strings null, so callers fill them through
	 * the setters.
	 */
	public Locomotive() {
		super();
	}

	@Override
	public String toString() {
		return "Locomotive [address=" + address + ", name=" + name + ", vmax=" + vmax + ", vcran=" + vcran
				+ " , groupname=" + groupname + " , reserved=" + reserved + "]";
	}

	public int getAddress() {
		return address;
	}

	public String getGroupname() {
		return groupname;
	}

	public String getName() {
		return name;
	}

	public String getReserved() {
		return reserved;
	}

	public int getVcran() {
		return vcran;
	}

	public int getVmax() {
		return vmax;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setReserved(String reserved) {
		this.reserved = reserved;
	}

	public void setVcran(int vcran) {
		this.vcran = vcran;
	}

	public void setVmax(int vmax) {
		this.vmax = vmax;
	}
	
	

}
