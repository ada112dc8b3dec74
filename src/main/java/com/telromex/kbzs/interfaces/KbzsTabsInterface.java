package com.telromex.kbzs.interfaces;

public interface KbzsTabsInterface {
	/**
	 * Both ids are boxed Integers, so callers may pass null.
	 */
	public void switchToCasesFragment(Integer tabId, Integer caseId);
}
