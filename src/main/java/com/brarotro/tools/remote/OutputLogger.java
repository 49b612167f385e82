package com.brarotro.tools.remote;

/**
 * Console output of the clients and the beans.
 */
public final class OutputLogger
{
	private OutputLogger()
	{
	}

	public static void println(String line)
	{
		System.out.println(line);
	}
}
