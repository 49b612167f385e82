package com.brarotro.tools.perf;

import org.apache.log4j.Category;

/**
 * Times a piece of work: start returns a MonitorStop, and its stop logs the elapsed time at debug
 * level under the monitor's kind.
 */
public final class Monitor
{
	private Monitor()
	{
	}

	public static MonitorStop start(String name, String kind)
	{
		return new MonitorStop(name, kind);
	}

	public static final class MonitorStop
	{
		private final String name;
		private final Category log;
		private final long start = System.currentTimeMillis();

		MonitorStop(String name, String kind)
		{
			this.name = name;
			this.log = Category.getInstance("perf." + kind);
		}

		public void stop()
		{
			if (log.isDebugEnabled())
			{
				log.debug(name + ": " + (System.currentTimeMillis() - start) + " ms");
			}
		}
	}
}
