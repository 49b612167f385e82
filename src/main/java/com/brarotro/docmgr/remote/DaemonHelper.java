/*
 * Local session interface with three operations, each taking the servlet context, request and
 * response and allowed to throw IOException or ServletException.
 */
package com.brarotro.docmgr.remote;

import java.io.IOException;

import javax.ejb.EJBLocalObject;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * As an EJBLocalObject it is reachable only in-process, through DaemonHelperHome.
 */
public interface DaemonHelper extends EJBLocalObject {

  public void AIInsert( ServletContext cntxt, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException;

	public void AIUpdate( ServletContext cntxt, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException;

  public void AIGetNext( ServletContext cntxt, HttpServletRequest request, HttpServletResponse response ) throws IOException, ServletException;
}
