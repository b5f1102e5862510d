/*
 * Mutable holder pairing an action string with an enable string; both stay null until set.
 */
package com.work.workplace.entity;

public class ActionEnt {
	
	private String _Action;
	private String _Enable;
	
	public String GetAction()
	{
		return _Action;
	}
	
	public void SetAction(String strAction)
	{
		_Action = strAction;
	}
	
	public String GetEnable()
	{
		return _Enable;
	}
	
	public void SetEnable(String strEnable)
	{
		_Enable = strEnable;
	}
	
}
