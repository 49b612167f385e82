/*
 * Stand-in for the workflow server, a separate product: only the members that LoadTest and
 * ImportMigrateDocument call.
 */
package com.brarotro.workflow.remote;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Category;

/**
 * The stand-in engine: it keeps the open workitems and, one at a time, runs the tool that
 * workflow.properties names for a workitem's process and activity ("process.activity=class"),
 * then ends the workitem.
 */
public final class WorkflowEngine
{
	private static Category log = Category.getInstance(WorkflowEngine.class.getName());
	private static final HashMap items = new HashMap();
	private static final ExecutorService worker = Executors.newSingleThreadExecutor();
	private static int nextId = 1;

	private WorkflowEngine()
	{
	}

	static synchronized Integer add(WorkitemData data)
	{
		Integer id = new Integer(nextId++);
		items.put(id, data);
		return id;
	}

	static synchronized boolean exists(Object id)
	{
		return items.containsKey(id);
	}

	static void run(final Integer id)
	{
		worker.execute(new Runnable() {
			public void run()
			{
				try
				{
					final WorkitemData data;
					synchronized (WorkflowEngine.class)
					{
						data = (WorkitemData) items.get(id);
					}
					String toolClass = settings().getProperty(data.process + "." + data.activity);
					if (toolClass != null)
					{
						WorkflowClassTool tool = (WorkflowClassTool) Class.forName(toolClass).getMethod("getInstance").invoke(null);
						final WorkitemLocal item = new WorkitemLocal() {
							public Integer getWorkitemId() { return id; }
							public WorkitemData getData() { return data; }
						};
						Boolean result = tool.runTool(new ActivityItemLocal() {
							public WorkitemLocal getWorkitemLocal() { return item; }
						}, new HashMap());
						log.info("Workitem " + id + ": " + toolClass + " returned " + result);
					}
				}
				catch (Exception e)
				{
					log.error("Workitem " + id + " failed: " + e, e);
				}
				finally
				{
					synchronized (WorkflowEngine.class)
					{
						items.remove(id);
					}
				}
			}
		});
	}

	private static Properties settings() throws Exception
	{
		Properties p = new Properties();
		InputStream in = WorkflowEngine.class.getResourceAsStream("/workflow.properties");
		if (in != null)
		{
			p.load(in);
			in.close();
		}
		return p;
	}
}
