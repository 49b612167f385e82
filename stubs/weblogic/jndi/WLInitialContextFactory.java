/*
 * Stand-in for the JNDI client of the commercial application server that the clients name.
 * It hands on to OpenEJB's RemoteInitialContextFactory: a provider url t3://host:port becomes
 * ejbd://host:port; the principal and the credentials pass through.
 */
package weblogic.jndi;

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
		env.put(Context.INITIAL_CONTEXT_FACTORY, RemoteInitialContextFactory.class.getName());
		return new RemoteInitialContextFactory().getInitialContext(env);
	}
}
