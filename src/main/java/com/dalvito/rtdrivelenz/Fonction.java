/*
 * Plain value holder for one locomotive's function setup. It holds an address plus eight numbered
 * slots, 0 to 7, each with a function number, an icon number and a function type. All fields are
 * ints, and the no-argument constructor leaves them at 0 until the setters fill them. DeleteLoco
 * fetches one by locomotive address through showOneFonction and passes it back to deleteFonction.
 * There is no other logic, and the fields are only reached through their getters and setters.
 */
package com.dalvito.rtdrivelenz;

public class Fonction {
	
	/**
	 * Locomotive address this setup belongs to; the database lookup and delete both use it as the
	 * key.
	 */
	private int address;
	/**
	 * Slot 0: function number, icon number and function type; slots 1 to 7 repeat the same three
	 * fields.
	 */
	private int numfunc0;
	private int numicone0;	
	private int typefunc0;
	private int numfunc1;
	private int numicone1;
	private int typefunc1;
	private int numfunc2;
	private int numicone2;
	private int typefunc2;
	
	private int numfunc3;
	private int numicone3;
	private int typefunc3;
	private int numfunc4;
	private int numicone4;
	private int typefunc4;
	private int numfunc5;
	private int numicone5;
	private int typefunc5;
	private int numfunc6;
	private int numicone6;
	private int typefunc6;
	private int numfunc7;
	private int numicone7;
	private int typefunc7;
	
	/**
	 * Every field starts at 0 until a setter assigns it.
	 */
	public Fonction() {
        super();
    }
	
	//getters
	public int getAddress() {
        return address;
    }
	public int getNumfunc0() {
        return numfunc0;
    }
	public int getNumfunc1() {
        return numfunc1;
    }
	public int getNumfunc2() {
        return numfunc2;
    }
	public int getNumfunc3() {
        return numfunc3;
    }
	public int getNumfunc4() {
        return numfunc4;
    }
	
	public int getNumfunc5() {
        return numfunc5;
    }
	
	public int getNumfunc6() {
        return numfunc6;
    }
	
	public int getNumfunc7() {
        return numfunc7;
    }
	
	public int getNumicone0() {
        return numicone0;
    }
	public int getNumicone1() {
        return numicone1;
    }
	public int getNumicone2() {
        return numicone2;
    }
	public int getNumicone3() {
        return numicone3;
    }
	public int getNumicone4() {
        return numicone4;
    }
	public int getNumicone5() {
        return numicone5;
    }
	public int getNumicone6() {
        return numicone6;
    }
	public int getNumicone7() {
        return numicone7;
    }
	
	public int getTypefunc0() {
        return typefunc0;
    }	
	public int getTypefunc1() {
        return typefunc1;
    }	
	public int getTypefunc2() {
        return typefunc2;
    }	
	public int getTypefunc3() {
        return typefunc3;
    }	
	public int getTypefunc4() {
        return typefunc4;
    }	
	public int getTypefunc5() {
        return typefunc5;
    }	
	public int getTypefunc6() {
        return typefunc6;
    }	
	public int getTypefunc7() {
        return typefunc7;
    }	
	
	//setters
	public void setAddress(int address) {
        this.address = address;
    }
	/**
	 * Setters store the value as given, with no range check, so any int is accepted for any slot.
	 */
	public void setNumfunc0(int numfonc0) {
        this.numfunc0 = numfonc0;
    }
	public void setNumfunc1(int numfonc1) {
        this.numfunc1 = numfonc1;
    }
	public void setNumfunc2(int numfonc2) {
        this.numfunc2 = numfonc2;
    }
	public void setNumfunc3(int numfonc3) {
        this.numfunc3 = numfonc3;
    }
	public void setNumfunc4(int numfonc4) {
        this.numfunc4 = numfonc4;
    }
	public void setNumfunc5(int numfonc5) {
        this.numfunc5 = numfonc5;
    }
	
	public void setNumfunc6(int numfonc6) {
        this.numfunc6 = numfonc6;
    }
	
	public void setNumfunc7(int numfonc7) {
        this.numfunc7 = numfonc7;
    }
	
	public void setNumicone0(int numicone0) {
        this.numicone0 = numicone0;
    }
	public void setNumicone1(int numicone1) {
        this.numicone1 = numicone1;
    }
	public void setNumicone2(int numicone2) {
        this.numicone2 = numicone2;
    }
	public void setNumicone3(int numicone3) {
        this.numicone3 = numicone3;
    }
	public void setNumicone4(int numicone4) {
        this.numicone4 = numicone4;
    }
	public void setNumicone5(int numicone5) {
        this.numicone5 = numicone5;
    }
	public void setNumicone6(int numicone6) {
        this.numicone6 = numicone6;
    }
	public void setNumicone7(int numicone7) {
        this.numicone7 = numicone7;
    }
	public void setTypefunc0(int typefunc0) {
        this.typefunc0 = typefunc0;
    }	
	public void setTypefunc1(int typefunc1) {
        this.typefunc1 = typefunc1;
    }	
	public void setTypefunc2(int typefunc2) {
        this.typefunc2 = typefunc2;
    }	
	public void setTypefunc3(int typefunc3) {
        this.typefunc3 = typefunc3;
    }	
	public void setTypefunc4(int typefunc4) {
        this.typefunc4 = typefunc4;
    }	
	public void setTypefunc5(int typefunc5) {
        this.typefunc5 = typefunc5;
    }	
	public void setTypefunc6(int typefunc6) {
        this.typefunc6 = typefunc6;
    }	
	public void setTypefunc7(int typefunc7) {
        this.typefunc7 = typefunc7;
    }	
	
}
