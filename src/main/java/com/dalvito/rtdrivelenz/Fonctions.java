/*
 * Stores settings for one address: for each of 29 slots, 0 to 28, three ints named numfunc,
 * typefunc and numicone, each in its own field with its own getter and setter. getTypeFunc and
 * getNumIcone read the typefunc or numicone of a slot by number, switching on the index to the
 * matching named getter and returning -1 outside 0 to 28. numfunc has no indexed reader and no
 * group has an indexed writer, so each slot is filled through its named setter. Nothing is
 * validated and no call order is needed; every field reads 0 until set.
 */
package com.dalvito.rtdrivelenz;

/**
 * Instances are plain mutable holders with no synchronization, so one object shared between
 * threads needs outside locking if one thread writes while another reads.
 */
public class Fonctions {
	
	// adresse loco
	private int address ;
	
	// numero fonction0 de 0 à 28
	private int numfunc0;
	/**
	 * Slots 1 to 28 repeat slot 0; a numfunc slot is reached only through its own getNumfuncK and
	 * setNumfuncK, since neither indexed method reads this group.
	 */
	private int numfunc1;
	private int numfunc2;
	private int numfunc3;
	private int numfunc4;
	private int numfunc5;
	private int numfunc6;
	private int numfunc7;
	private int numfunc8;
	private int numfunc9;
	private int numfunc10;
	private int numfunc11;
	private int numfunc12;
	private int numfunc13;
	private int numfunc14;
	private int numfunc15;
	private int numfunc16;
	private int numfunc17;
	private int numfunc18;
	private int numfunc19;
	private int numfunc20;
	private int numfunc21;
	private int numfunc22;
	private int numfunc23;
	private int numfunc24;
	private int numfunc25;
	private int numfunc26;
	private int numfunc27;
	/**
	 * Slot 28 is the highest slot; no field exists for 29 in any of the three groups.
	 */
	private int numfunc28;
	
	// type fonction0 de 0 à 28
	private int typefunc0;
	/**
	 * Typefunc slots 1 to 28; getTypeFunc(k) returns typefuncK, so the slot number and the field
	 * suffix must stay equal.
	 */
	private int typefunc1;
	private int typefunc2;
	private int typefunc3;
	private int typefunc4;
	private int typefunc5;
	private int typefunc6;
	private int typefunc7;
	private int typefunc8;
	private int typefunc9;
	private int typefunc10;
	private int typefunc11;
	private int typefunc12;
	private int typefunc13;
	private int typefunc14;
	private int typefunc15;
	private int typefunc16;
	private int typefunc17;
	private int typefunc18;
	private int typefunc19;
	private int typefunc20;
	private int typefunc21;
	private int typefunc22;
	private int typefunc23;
	private int typefunc24;
	private int typefunc25;
	private int typefunc26;
	private int typefunc27;
	private int typefunc28;
	
	// numero Icône fonction0 de 0 à 28
	private int numicone0;
	/**
	 * Numicone slots 1 to 28, read by the same rule, e.g. getNumIcone(28) reads numicone28.
	 */
	private int numicone1;
	private int numicone2;
	private int numicone3;
	private int numicone4;
	private int numicone5;
	private int numicone6;
	private int numicone7;
	private int numicone8;
	private int numicone9;
	private int numicone10;
	private int numicone11;
	private int numicone12;
	private int numicone13;
	private int numicone14;
	private int numicone15;
	private int numicone16;
	private int numicone17;
	private int numicone18;
	private int numicone19;
	private int numicone20;
	private int numicone21;
	private int numicone22;
	private int numicone23;
	private int numicone24;
	private int numicone25;
	private int numicone26;
	private int numicone27;
	/**
	 * With this field the state is complete: address plus 87 slot fields, 88 ints in all.
	 */
	private int numicone28;

	/**
	 * Leaves all 88 int fields at Java's default of 0, so on a fresh object getTypeFunc(5) returns
	 * 0, not -1; only an out-of-range index gives -1.
	 */
	public Fonctions() {
		// Runs only Object's constructor; no field is set here.
		super();
	}

	// recuperation type fonction en fonction de l'index
		public int getTypeFunc(int index) {
			
					// Each case returns at once, so there is no fall-through and no break is
					// needed; getTypeFunc(7) goes to getTypefunc7() and yields typefunc7. Adding a
					// slot 29 would need a new field, getter, setter and a case here and in
					// getNumIcone, or index 29 would still fall to the default.
					switch(index) {
					case 0 : 
						return getTypefunc0();
						
					case 1 :
						return getTypefunc1();
						
					case 2 : 
						return getTypefunc2();
						
					case 3 :
						return getTypefunc3();
						
					case 4 : 
						return getTypefunc4();
						
					case 5 :
						return getTypefunc5();
						
					case 6 : 
						return getTypefunc6();
						
					case 7 :
						return getTypefunc7();
						
					case 8 : 
						return getTypefunc8();
						
					case 9 :
						return getTypefunc9();
						
					case 10 : 
						return getTypefunc10();
						
					case 11 :
						return getTypefunc11();
						
					// Cases run in numeric order 0 to 28, unlike the getter definitions below,
					// which are sorted by name.
					case 12 :
						return getTypefunc12();
					
					case 13 :
						return getTypefunc13();
						
					case 14 : 
						return getTypefunc14();
						
					case 15 :
						return getTypefunc15();
						
					case 16 : 
						return getTypefunc16();
						
					case 17 :
						return getTypefunc17();
						
					case 18 : 
						return getTypefunc18();
						
					case 19 :
						return getTypefunc19();
						
					case 20 : 
						return getTypefunc20();
						
					case 21 :
						return getTypefunc21();
						
					case 22 : 
						return getTypefunc22();
						
					case 23 :
						return getTypefunc23();
						
					case 24 :
						return getTypefunc24();
						
					case 25 :
						return getTypefunc25();
						
					case 26 :
						return getTypefunc26();
						
					case 27 :
						return getTypefunc27();
						
					case 28 : 
						return getTypefunc28();
						
					// Any index outside 0 to 28, such as 29 or -3, lands here. The setters accept
					// any int, -1 included, so a caller that must know whether the index was in
					// range should test the range itself instead of reading meaning into the -1.
					default :
						return -1;
					}
			}
		
	
	// recuperation numIcone en fonction de l'index
		
		public int getNumIcone (int index) {
			
			// Same shape as getTypeFunc but over the numicone group: getNumIcone(12) calls
			// getNumicone12() and returns numicone12. The two switches list the same cases, so a
			// slot added to one belongs in the other.
			switch(index) {
			case 0 : 
				return getNumicone0();
				
			case 1 :
				return getNumicone1();
				
			case 2 : 
				return getNumicone2();
				
			case 3 :
				return getNumicone3();
				
			case 4 : 
				return getNumicone4();
				
			case 5 :
				return getNumicone5();
				
			case 6 : 
				return getNumicone6();
				
			case 7 :
				return getNumicone7();
				
			case 8 : 
				return getNumicone8();
				
			case 9 :
				return getNumicone9();
				
			case 10 : 
				return getNumicone10();
				
			case 11 :
				return getNumicone11();
				
			case 12 :
				return getNumicone12();
			
			case 13 :
				return getNumicone13();
				
			case 14 : 
				return getNumicone14();
				
			case 15 :
				return getNumicone15();
				
			case 16 : 
				return getNumicone16();
				
			case 17 :
				return getNumicone17();
				
			case 18 : 
				return getNumicone18();
				
			case 19 :
				return getNumicone19();
				
			case 20 : 
				return getNumicone20();
				
			case 21 :
				return getNumicone21();
				
			case 22 : 
				return getNumicone22();
				
			case 23 :
				return getNumicone23();
				
			case 24 :
				return getNumicone24();
				
			case 25 :
				return getNumicone25();
				
			case 26 :
				return getNumicone26();
				
			case 27 :
				return getNumicone27();
				
			case 28 : 
				return getNumicone28();
				
			// Indexes outside 0 to 28 give -1, exactly as in getTypeFunc.
			default :
				return -1;
			}
			
		}
		
	/**
	 * The address is stored as given; setAddress does not check it, so any int, including 0 on a
	 * fresh object, can come back here.
	 */
	public int getAddress() {
		return address;
	}
	public int getNumfunc0() {
		return numfunc0;
	}
	/**
	 * The getters below are ordered by name as text, not by number: getNumfunc10 to getNumfunc19
	 * sit between getNumfunc1 and getNumfunc2, and getNumfunc20 to 28 come before getNumfunc3. The
	 * numicone and typefunc blocks, and all three setter blocks, follow the same order.
	 */
	public int getNumfunc1() {
		return numfunc1;
	}
	public int getNumfunc10() {
		return numfunc10;
	}
	public int getNumfunc11() {
		return numfunc11;
	}
	public int getNumfunc12() {
		return numfunc12;
	}
	public int getNumfunc13() {
		return numfunc13;
	}
	public int getNumfunc14() {
		return numfunc14;
	}
	public int getNumfunc15() {
		return numfunc15;
	}
	public int getNumfunc16() {
		return numfunc16;
	}
	public int getNumfunc17() {
		return numfunc17;
	}
	public int getNumfunc18() {
		return numfunc18;
	}
	public int getNumfunc19() {
		return numfunc19;
	}
	/**
	 * Slot 2 appears here, after slot 19, because of that text ordering.
	 */
	public int getNumfunc2() {
		return numfunc2;
	}
	public int getNumfunc20() {
		return numfunc20;
	}
	public int getNumfunc21() {
		return numfunc21;
	}
	public int getNumfunc22() {
		return numfunc22;
	}
	public int getNumfunc23() {
		return numfunc23;
	}
	public int getNumfunc24() {
		return numfunc24;
	}
	public int getNumfunc25() {
		return numfunc25;
	}
	public int getNumfunc26() {
		return numfunc26;
	}
	public int getNumfunc27() {
		return numfunc27;
	}
	public int getNumfunc28() {
		return numfunc28;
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
	public int getNumfunc8() {
		return numfunc8;
	}
	/**
	 * getNumfunc9 ends the block because a leading 9 sorts after every other digit.
	 */
	public int getNumfunc9() {
		return numfunc9;
	}
	/**
	 * getNumIcone delegates to the numicone getters in this block, so changing what one of them
	 * returns also changes getNumIcone for that index.
	 */
	public int getNumicone0() {
		return numicone0;
	}
	public int getNumicone1() {
		return numicone1;
	}
	public int getNumicone10() {
		return numicone10;
	}
	public int getNumicone11() {
		return numicone11;
	}
	public int getNumicone12() {
		return numicone12;
	}
	public int getNumicone13() {
		return numicone13;
	}
	public int getNumicone14() {
		return numicone14;
	}
	public int getNumicone15() {
		return numicone15;
	}
	public int getNumicone16() {
		return numicone16;
	}
	public int getNumicone17() {
		return numicone17;
	}
	public int getNumicone18() {
		return numicone18;
	}
	public int getNumicone19() {
		return numicone19;
	}
	public int getNumicone2() {
		return numicone2;
	}
	public int getNumicone20() {
		return numicone20;
	}
	public int getNumicone21() {
		return numicone21;
	}
	public int getNumicone22() {
		return numicone22;
	}
	public int getNumicone23() {
		return numicone23;
	}
	public int getNumicone24() {
		return numicone24;
	}
	public int getNumicone25() {
		return numicone25;
	}
	public int getNumicone26() {
		return numicone26;
	}
	public int getNumicone27() {
		return numicone27;
	}
	public int getNumicone28() {
		return numicone28;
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
	public int getNumicone8() {
		return numicone8;
	}
	public int getNumicone9() {
		return numicone9;
	}
	/**
	 * getTypeFunc reads through these typefunc getters; the indexed and named reads of one slot
	 * agree because both end at the same field.
	 */
	public int getTypefunc0() {
		return typefunc0;
	}
	public int getTypefunc1() {
		return typefunc1;
	}
	public int getTypefunc10() {
		return typefunc10;
	}
	public int getTypefunc11() {
		return typefunc11;
	}
	public int getTypefunc12() {
		return typefunc12;
	}
	public int getTypefunc13() {
		return typefunc13;
	}
	public int getTypefunc14() {
		return typefunc14;
	}
	public int getTypefunc15() {
		return typefunc15;
	}
	public int getTypefunc16() {
		return typefunc16;
	}
	public int getTypefunc17() {
		return typefunc17;
	}
	public int getTypefunc18() {
		return typefunc18;
	}
	public int getTypefunc19() {
		return typefunc19;
	}
	public int getTypefunc2() {
		return typefunc2;
	}
	public int getTypefunc20() {
		return typefunc20;
	}
	public int getTypefunc21() {
		return typefunc21;
	}
	public int getTypefunc22() {
		return typefunc22;
	}
	public int getTypefunc23() {
		return typefunc23;
	}
	public int getTypefunc24() {
		return typefunc24;
	}
	public int getTypefunc25() {
		return typefunc25;
	}
	public int getTypefunc26() {
		return typefunc26;
	}
	public int getTypefunc27() {
		return typefunc27;
	}
	public int getTypefunc28() {
		return typefunc28;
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
	public int getTypefunc8() {
		return typefunc8;
	}
	public int getTypefunc9() {
		return typefunc9;
	}
	/**
	 * Stores the address with no range check; within this class the value is only read back by
	 * getAddress.
	 */
	public void setAddress(int address) {
		this.address = address;
	}
	/**
	 * Each setter overwrites one field and accepts any int, negative values included; a later call
	 * replaces an earlier one for the same slot.
	 */
	public void setNumfunc0(int numfunc0) {
		this.numfunc0 = numfunc0;
	}
	public void setNumfunc1(int numfunc1) {
		this.numfunc1 = numfunc1;
	}
	public void setNumfunc10(int numfunc10) {
		this.numfunc10 = numfunc10;
	}
	public void setNumfunc11(int numfunc11) {
		this.numfunc11 = numfunc11;
	}
	public void setNumfunc12(int numfunc12) {
		this.numfunc12 = numfunc12;
	}
	public void setNumfunc13(int numfunc13) {
		this.numfunc13 = numfunc13;
	}
	public void setNumfunc14(int numfunc14) {
		this.numfunc14 = numfunc14;
	}
	public void setNumfunc15(int numfunc15) {
		this.numfunc15 = numfunc15;
	}
	public void setNumfunc16(int numfunc16) {
		this.numfunc16 = numfunc16;
	}
	public void setNumfunc17(int numfunc17) {
		this.numfunc17 = numfunc17;
	}
	public void setNumfunc18(int numfunc18) {
		this.numfunc18 = numfunc18;
	}
	public void setNumfunc19(int numfunc19) {
		this.numfunc19 = numfunc19;
	}
	public void setNumfunc2(int numfunc2) {
		this.numfunc2 = numfunc2;
	}
	public void setNumfunc20(int numfunc20) {
		this.numfunc20 = numfunc20;
	}
	public void setNumfunc21(int numfunc21) {
		this.numfunc21 = numfunc21;
	}
	public void setNumfunc22(int numfunc22) {
		this.numfunc22 = numfunc22;
	}
	public void setNumfunc23(int numfunc23) {
		this.numfunc23 = numfunc23;
	}
	public void setNumfunc24(int numfunc24) {
		this.numfunc24 = numfunc24;
	}
	public void setNumfunc25(int numfunc25) {
		this.numfunc25 = numfunc25;
	}
	public void setNumfunc26(int numfunc26) {
		this.numfunc26 = numfunc26;
	}
	public void setNumfunc27(int numfunc27) {
		this.numfunc27 = numfunc27;
	}
	public void setNumfunc28(int numfunc28) {
		this.numfunc28 = numfunc28;
	}
	public void setNumfunc3(int numfunc3) {
		this.numfunc3 = numfunc3;
	}
	public void setNumfunc4(int numfunc4) {
		this.numfunc4 = numfunc4;
	}
	public void setNumfunc5(int numfunc5) {
		this.numfunc5 = numfunc5;
	}
	public void setNumfunc6(int numfunc6) {
		this.numfunc6 = numfunc6;
	}
	public void setNumfunc7(int numfunc7) {
		this.numfunc7 = numfunc7;
	}
	public void setNumfunc8(int numfunc8) {
		this.numfunc8 = numfunc8;
	}
	public void setNumfunc9(int numfunc9) {
		this.numfunc9 = numfunc9;
	}
	/**
	 * Writing a numicone slot changes the next indexed read: setNumicone3(4) followed by
	 * getNumIcone(3) returns 4.
	 */
	public void setNumicone0(int numicone0) {
		this.numicone0 = numicone0;
	}
	public void setNumicone1(int numicone1) {
		this.numicone1 = numicone1;
	}
	public void setNumicone10(int numicone10) {
		this.numicone10 = numicone10;
	}
	public void setNumicone11(int numicone11) {
		this.numicone11 = numicone11;
	}
	public void setNumicone12(int numicone12) {
		this.numicone12 = numicone12;
	}
	public void setNumicone13(int numicone13) {
		this.numicone13 = numicone13;
	}
	public void setNumicone14(int numicone14) {
		this.numicone14 = numicone14;
	}
	public void setNumicone15(int numicone15) {
		this.numicone15 = numicone15;
	}
	public void setNumicone16(int numicone16) {
		this.numicone16 = numicone16;
	}
	public void setNumicone17(int numicone17) {
		this.numicone17 = numicone17;
	}
	public void setNumicone18(int numicone18) {
		this.numicone18 = numicone18;
	}
	public void setNumicone19(int numicone19) {
		this.numicone19 = numicone19;
	}
	public void setNumicone2(int numicone2) {
		this.numicone2 = numicone2;
	}
	public void setNumicone20(int numicone20) {
		this.numicone20 = numicone20;
	}
	public void setNumicone21(int numicone21) {
		this.numicone21 = numicone21;
	}
	public void setNumicone22(int numicone22) {
		this.numicone22 = numicone22;
	}
	public void setNumicone23(int numicone23) {
		this.numicone23 = numicone23;
	}
	public void setNumicone24(int numicone24) {
		this.numicone24 = numicone24;
	}
	public void setNumicone25(int numicone25) {
		this.numicone25 = numicone25;
	}
	public void setNumicone26(int numicone26) {
		this.numicone26 = numicone26;
	}
	public void setNumicone27(int numicone27) {
		this.numicone27 = numicone27;
	}
	public void setNumicone28(int numicone28) {
		this.numicone28 = numicone28;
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
	public void setNumicone8(int numicone8) {
		this.numicone8 = numicone8;
	}
	public void setNumicone9(int numicone9) {
		this.numicone9 = numicone9;
	}
	/**
	 * The typefunc setters feed getTypeFunc the same way: setTypefunc0(2) makes getTypeFunc(0)
	 * return 2, while getTypeFunc(29) stays -1 whatever is set.
	 */
	public void setTypefunc0(int typefunc0) {
		this.typefunc0 = typefunc0;
	}
	public void setTypefunc1(int typefunc1) {
		this.typefunc1 = typefunc1;
	}
	public void setTypefunc10(int typefunc10) {
		this.typefunc10 = typefunc10;
	}
	public void setTypefunc11(int typefunc11) {
		this.typefunc11 = typefunc11;
	}
	public void setTypefunc12(int typefunc12) {
		this.typefunc12 = typefunc12;
	}
	public void setTypefunc13(int typefunc13) {
		this.typefunc13 = typefunc13;
	}
	public void setTypefunc14(int typefunc14) {
		this.typefunc14 = typefunc14;
	}
	public void setTypefunc15(int typefunc15) {
		this.typefunc15 = typefunc15;
	}
	public void setTypefunc16(int typefunc16) {
		this.typefunc16 = typefunc16;
	}
	public void setTypefunc17(int typefunc17) {
		this.typefunc17 = typefunc17;
	}
	public void setTypefunc18(int typefunc18) {
		this.typefunc18 = typefunc18;
	}
	public void setTypefunc19(int typefunc19) {
		this.typefunc19 = typefunc19;
	}
	public void setTypefunc2(int typefunc2) {
		this.typefunc2 = typefunc2;
	}
	public void setTypefunc20(int typefunc20) {
		this.typefunc20 = typefunc20;
	}
	public void setTypefunc21(int typefunc21) {
		this.typefunc21 = typefunc21;
	}
	public void setTypefunc22(int typefunc22) {
		this.typefunc22 = typefunc22;
	}
	public void setTypefunc23(int typefunc23) {
		this.typefunc23 = typefunc23;
	}
	public void setTypefunc24(int typefunc24) {
		this.typefunc24 = typefunc24;
	}
	public void setTypefunc25(int typefunc25) {
		this.typefunc25 = typefunc25;
	}
	public void setTypefunc26(int typefunc26) {
		this.typefunc26 = typefunc26;
	}
	public void setTypefunc27(int typefunc27) {
		this.typefunc27 = typefunc27;
	}
	/**
	 * setTypefunc28 fills the highest slot that getTypeFunc can reach.
	 */
	public void setTypefunc28(int typefunc28) {
		this.typefunc28 = typefunc28;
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
	public void setTypefunc8(int typefunc8) {
		this.typefunc8 = typefunc8;
	}
	/**
	 * Slot 9 comes last among the setters because of the text ordering of names, not because it is
	 * the highest slot.
	 */
	public void setTypefunc9(int typefunc9) {
		this.typefunc9 = typefunc9;
	}
	
	

}
