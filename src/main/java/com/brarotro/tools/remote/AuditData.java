package com.brarotro.tools.remote;

import java.io.Serializable;
import java.util.Date;

/**
 * One audit record of a resource: who did what, and when.
 */
public class AuditData implements Serializable
{
	public String user;
	public String action;
	public Date when;
}
