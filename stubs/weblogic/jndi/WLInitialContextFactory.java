/*
 * Stand-in for the JNDI client of the commercial application server that the clients name.
 * It hands on to OpenEJB's RemoteInitialContextFactory: a provider url t3://host:port becomes
 * ejbd://host:port; the principal and the credentials pass through, taken from the system
 * properties when the environment holds none (JNDI reads only some names from there). Closing the
 * context leaves the login in place, so that the stubs looked up with it keep their caller.
 */
package weblogic.jndi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.spi.InitialContextFactory;

import org.apache.openejb.client.RemoteInitialContextFactory;

public class WLInitialContextFactory implements InitialContextFactory
{
	public Context getInitialContext(Hashtable environment) throws NamingException
	{
		Hashtable env = new Hashtable(environment);
		String url = (String) env.get(Context.PROVIDER_URL);
		if (url != null && url.startsWith("t3://"))
		{
			env.put(Context.PROVIDER_URL, "ejbd://" + url.substring(5));
		}
		String[] login = { Context.SECURITY_PRINCIPAL, Context.SECURITY_CREDENTIALS };
		for (int i = 0; i < login.length; i++)
		{
			if (env.get(login[i]) == null && System.getProperty(login[i]) != null)
			{
				env.put(login[i], System.getProperty(login[i]));
			}
		}
		env.put(Context.INITIAL_CONTEXT_FACTORY, RemoteInitialContextFactory.class.getName());
		final Context context = new RemoteInitialContextFactory().getInitialContext(env);
		return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class[] { Context.class },
			new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
				{
					if (method.getName().equals("close"))
					{
						return null;
					}
					try
					{
						return method.invoke(context, args);
					}
					catch (InvocationTargetException e)
					{
						throw e.getCause();
					}
				}
			});
	}
}
