package com.dalvito.rtdrivelenz;

// ########################################################################################
// Subtitle	: AccConfig -- Data Entity used in Config DB for Accessory Config Mode 
//		:			SQLite Table service
// Filename	: AccConfig.java
// Project	: RtDrive
// ########################################################################################
public class AccConfig {
	
  
	private int address;
	private int state0;
	private int state1;
	private int state2;
	private int state3;
	
	/**
	 * AccessoryAdd creates one per new accessory, with states 1, 2, 4 and 8.
	 */
	public AccConfig(int address,int state0, int state1, int state2, int state3){		
		// Basic Constructor for Accessory Config Table
		this.address=address;
		this.state0=state0;
		this.state1=state1;
		this.state2=state2;
		this.state3=state3;
		
	}
	/**
	 * Leaves address and all four states at 0.
	 */
	public AccConfig(){
		//Nothing at all
	}
	public int getAddress(){
		return address;
	}
	public int getState0(){
		return state0;
	}
	public int getState1(){
		return state1;
	}
	public int getState2(){
		return state2;
	}
	public int getState3(){
		return state3;
	}
	public void setAddress(int address){
		this.address=address;
	}
	public void setState0(int state0){
		this.state0=state0;
	}
	public void setState1(int state1){
		this.state1=state1;
	}
	public void setState2(int state2){
		this.state2=state2;
	}
	public void setState3(int state3){
		this.state3=state3;
	}
}
