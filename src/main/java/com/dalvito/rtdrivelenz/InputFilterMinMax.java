package com.dalvito.rtdrivelenz;

import android.text.InputFilter;
import android.text.Spanned;

public class InputFilterMinMax implements InputFilter {

	private int min;
	private int max;

	public InputFilterMinMax(int min, int max){
		this.min=min;
		this.max=max;
	}

	public InputFilterMinMax (String min, String max){
		this.min = Integer.parseInt(min);
		this.max = Integer.parseInt(max);
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end,
			Spanned dest, int dstart, int dend) {

		try{
			// Returning null keeps the edit and "" rejects it. The value tested is the text as the
			// edit would leave it: the new characters in place of dest's dstart to dend.
			int input = Integer.parseInt(dest.subSequence(0, dstart) + source.subSequence(start, end).toString() + dest.subSequence(dend, dest.length()));
			if(isInRange( min, max, input)){
			return null;}
		} 
		catch (NumberFormatException nfe){
			// saisie non numérique : refusée
		}
		return "";
	}

	private boolean isInRange(int a, int b, int c) {
		// Bounds work in either order, so (10, 1) accepts 5.
		return b > a ? c >= a && c <= b : c >= b && c<= a;
	}

}
