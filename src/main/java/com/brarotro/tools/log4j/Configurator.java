/*
 * The flag is set even when the properties file is absent, so later calls never retry the lookup;
 * synchronization stops two first callers from both configuring.
 */
package com.brarotro.tools.log4j;

import java.net.URL;

import org.apache.log4j.PropertyConfigurator;

/**
 * Configures log4j once from docmgr-log4j.properties on the classpath.
 */
public final class Configurator
{
	private static boolean configured = false;

	private Configurator()
	{
	}

	public static synchronized void setLog()
	{
		if (!configured)
		{
			URL url = Configurator.class.getResource("/docmgr-log4j.properties");
			if (url != null)
			{
				PropertyConfigurator.configure(url);
			}
			configured = true;
		}
	}
}
