/*
 * Holds one route's display data as plain fields: its name, a reserved value, drawable and label
 * strings, and five integer icon and accessory values, each read and written through its own
 * getter and setter with no checks.
 */
package com.dalvito.rtdrivelenz;

public class Route {

	private String routename;
	private String reserved;
	private String itemdrawable;
	private String itemstring;
	/**
	 * These five Integer fields start as null, and each int getter unboxes its field, so calling a
	 * getter before its setter throws a NullPointerException.
	 */
	private Integer iconefamilly;
	private Integer accessoryid;
	private Integer iconenum;
	private Integer iconestate;
	private Integer iconefilenum;
	
	public int getIconeFamilly() {
		return this.iconefamilly;
	}
	public void setIconeFamilly(int thiseconefamilly){
		this.iconefamilly=thiseconefamilly;
	}
	
	public int getAccessoryId() {
		return this.accessoryid;
	}
	public void setAccessoryId(int thisaccessoryid){
		this.accessoryid=thisaccessoryid;
	}
	
	public int getIconeNum() {
		return this.iconenum;
	}
	public void setIconeNum(int thiseconenum){
		this.iconenum=thiseconenum;
	}
	
	public int getIconeState() {
		return this.iconestate;
	}
	/**
	 * Stores the value that getIconeState returns.
	 */
	public void setIconeSate(int thiseconestate){
		this.iconestate=thiseconestate;
	}
	
	public int getIconeFileNum() {
		return this.iconefilenum;
	}
	public void setIconeFileNum(int thiseconefilenum){
		this.iconefilenum=thiseconefilenum;
	}

	public String getItemDrawable() {
		return this.itemdrawable;
	}
	
	public String getItemString() {
		return this.itemstring;
	}
	
	public String getReserved() {
		return this.reserved;
	}
	public String getRouteName() {
		return this.routename;
	}
	
	public void setItemDrawable(String itemdrawable){
 		this.itemdrawable=itemdrawable;
	}
	 
	public void setItemString(String itemstring){
		 this.itemstring=itemstring;
	}
	
	public void setReserved(String reserved){
		 this.reserved=reserved;
	}
	public void setRouteName(String routename){
		 this.routename=routename;
	}
		 
}
