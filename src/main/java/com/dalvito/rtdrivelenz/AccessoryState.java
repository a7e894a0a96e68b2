/*
 * Holds an in-memory integer state for each accessory address from 0 to 2049, and every slot
 * starts at -5000.
 */
package com.dalvito.rtdrivelenz;

public class AccessoryState {
	Integer [] stateofaccessory;
	private boolean initdone = false;
		
		public AccessoryState() 
		{
			initdone = false;
			stateofaccessory = new Integer[2050];
			// Every slot gets the same preset value, so an address never saved still loads as
			// -5000 and not as null.
			for (int i=0; i<2050; i++) stateofaccessory[i] = -5000;
			initdone = true;
		}
		public void saveState(int address,int state) 
		{
			stateofaccessory[address] = state;
		}

		public int loadState(int address) 
		{
			return stateofaccessory[address];

		}
		public boolean isInit()
		{
			return initdone;
		}
}
