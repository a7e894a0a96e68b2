/*
 * Holds the settings of one accessory as plain mutable fields, with no checks on any value.
 * AccessoryAdd gets one from the database handler's showOneAcc lookup, fills every field through
 * the setters and hands it to addOneAcc.
 */
package com.dalvito.rtdrivelenz;

// ########################################################################################
// Subtitle	: Accessory -- Data Entity used in Conf Mode 
//		: SQLite Table service
// Filename	: Accessory.java
// Project	: RtDrive
// ########################################################################################
public class Accessory {
	
  	private int address;
  	/**
  	 * Second address for accessories with more than two states; -1 means there is none.
  	 */
  	private int address1;
	private String name;
	/**
	 * AccessoryAdd stores the icon spinner position here (0 to 41), which indexes its images and
	 * states tables, not the iconenumber values.
	 */
	private int numicone;
	private int swtime;
	private String typeacc;
	/**
	 * Number of states of the chosen icon, taken from AccessoryAdd's states table, so 2, 3 or 4.
	 */
	private int state;
	/**
	 * A newly added accessory starts with status -1 and output 0, and the same for status1 and
	 * output1.
	 */
	private int status;
	private int output;
	private int status1;
	private int output1;

  
	
	public Accessory(int address,int address1,String name,int numicone,int swtime,String typeacc, int state, int status, int output, int status1, int output1){		
		// Basic Constructor for Accessory Table
		this.address=address;
		this.address1=address1;
		this.name=name;
		this.numicone=numicone;
		this.swtime=swtime;
		this.typeacc=typeacc;	
		this.state=state;
		this.status=status;
		this.status1=status1;
		this.output=output;
		this.output1=output1;
	}
	/**
	 * Single-address form: address1, status1 and output1 are set to -1 so the second output reads
	 * as absent.
	 */
	public Accessory(int address,String name,int numicone,int swtime,String typeacc, int state, int status,int output){		
		// Basic Constructor for Accessory Table
		this.address=address;
		this.address1=-1;
		this.name=name;
		this.numicone=numicone;
		this.swtime=swtime;
		this.typeacc=typeacc;	
		this.state=state;
		this.status=status;
		this.status1=-1;
		this.output=output;
		this.output1=-1;
	}
	/**
	 * Leaves the ints at 0 and the strings null until the setters run.
	 */
	public Accessory(){
		//Nothing at all
	}
	public int getAccessoryOutput(){
		return output;
	}
	public int getAccessoryOutput1(){
		return output1;
	}
	public int getAddress(){
		return address;
	}
	public int getAddress1(){
		return address1;
	}
	public String getName(){
		return name;
	}
	public int getNumicone(){
		return numicone;
	}
	public int getState(){
		return state;
	}
	public int getStatus(){
		return status;
	}
	public int getStatus1(){
		return status1;
	}
	public int getSwtime(){
		return swtime;
	}
	public String getTypeacc(){
		return typeacc;
	}
	public void setAddress(int address){
		this.address=address;
	}
	public void setAddress1(int address1){
		this.address1=address1;
	}
	public void setName(String name){
		this.name=name;
	}
	public void setNumIcone(int numicone){
		this.numicone=numicone;
	} 	
	public void setOutput(int output){
		this.output=output;
	}
	public void setOutput1(int output1){
		this.output1=output1;
	}	
	public void setState(int state){
		this.state=state;
	} 
	public void setStatus(int status){
		this.status=status;
	}
	public void setStatus1(int status1){
		this.status1=status1;
	}
	public void setSwtime(int swtime){
		this.swtime=swtime;
	}
	public void setTypeacc(String typeacc){
		this.typeacc=typeacc;
	}
}
