package com.telromex.kbzs.interfaces;

public interface KbzsTabsInterface {
	/**
	 * Both are boxed Integers, so callers may pass null.
	 */
	public void switchToCasesFragment(Integer localVisitId, Integer caseOpType);
}
