/*
 * Orders Locos by getNameLoco using String.compareTo, giving a case-sensitive ascending sort by
 * name.
 */
package com.dalvito.rtdrivelenz;

import java.util.Comparator;

class Sortbyname implements Comparator<Locos> {

	@Override
	public int compare(Locos lhs, Locos rhs) {
		return lhs.getNameLoco().compareTo(rhs.getNameLoco());
	}
}
