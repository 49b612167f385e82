package com.brarotro.tools.remote;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a settings file as text: from the directory that the system property docmgr.config.dir
 * names when the file is there, else from the classpath. Each ${name} is replaced by the system
 * property of that name ("" when unset).
 */
public class ConfigFileTool
{
	private static final Pattern PROPERTY = Pattern.compile("\\$\\{([^}]+)\\}");

	public String getConfigFile(String name) throws Exception
	{
		InputStream in;
		File file = new File(System.getProperty("docmgr.config.dir", ""), name);
		if (System.getProperty("docmgr.config.dir") != null && file.isFile())
		{
			in = new FileInputStream(file);
		}
		else
		{
			in = ConfigFileTool.class.getResourceAsStream("/" + name);
			if (in == null)
			{
				throw new FileNotFoundException("Config file not found: " + name);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
			{
				out.write(buf, 0, n);
			}
		}
		finally
		{
			in.close();
		}
		Matcher m = PROPERTY.matcher(out.toString("UTF-8"));
		StringBuffer text = new StringBuffer();
		while (m.find())
		{
			m.appendReplacement(text, Matcher.quoteReplacement(System.getProperty(m.group(1), "")));
		}
		m.appendTail(text);
		return text.toString();
	}
}
