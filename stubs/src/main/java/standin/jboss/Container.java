/*
 * STAND-IN for the JBoss application server's EJB 2 container (JBoss is a host
 * program, not served by any registry). It starts the real JBoss naming service
 * (JNP, localhost:1099, RMI 1098), binds the datasources of the JBoss *-ds.xml
 * files given as arguments at java:/<jndi-name>, the env entries of
 * META-INF/ejb-jar.xml in java:comp/env, and an RMI home for each session bean
 * at its jndi-name of META-INF/jboss.xml, then the stand-ins of the outside EJB
 * services. create() makes a bean (setSessionContext, ejbCreate): a new one for
 * a stateful bean, one reused for a stateless bean. Calls into one bean are
 * serialized. Nothing more.
 */
package standin.jboss;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.server.UnicastRemoteObject;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jnp.server.Main;
import org.jnp.server.NamingBeanImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps each exported home and bean proxy in exported and serves them over RMI; unlike JBoss, no
 * transactions, security or instance pooling wrap the bean calls.
 */
public class Container {
	/** The outside EJB services: jndi-name, home interface, bean class */
	static final String[][] STANDINS = {
		{"mobileportal/vasservice", "com.neo.mbfportal.vasservice.VasServiceHome", "com.neo.mbfportal.vasservice.VasServiceBean"},
		{"mobileportal/Sms2Webservice", "com.neo.mbfportal.smstoweb.Sms2WebServiceHome", "com.neo.mbfportal.smstoweb.Sms2WebServiceBean"},
		{"neo/vms/ingateway", "vms.ingate.PrepaidInfoHome", "vms.ingate.PrepaidInfoBean"},
		{"mobilist/ejb", "com.mbf.mobilelist.ejb.MobiListHome", "com.mbf.mobilelist.ejb.MobiListBean"},
	};
	static final List exported = new ArrayList();

	public static void main(String[] args) throws Exception {
		NamingBeanImpl naming = new NamingBeanImpl();
		naming.start();
		Main jnp = new Main();
		jnp.setNamingInfo(naming);
		jnp.setPort(1099);
		jnp.setRmiPort(1098);
		jnp.setBindAddress("localhost");
		jnp.setRmiBindAddress("localhost");
		jnp.start();
		InitialContext ctx = new InitialContext();
		for (int i = 0; i < args.length; i++) {
			NodeList sources = parse(new File(args[i]).toURI().toString()).getElementsByTagName("local-tx-datasource");
			for (int j = 0; j < sources.getLength(); j++) {
				Element ds = (Element) sources.item(j);
				Class.forName(text(ds, "driver-class"));
				ctx.bind("java:/" + text(ds, "jndi-name"), dataSource(text(ds, "connection-url"), text(ds, "user-name"), text(ds, "password")));
			}
		}
		ClassLoader cl = Container.class.getClassLoader();
		Map jndiNames = new HashMap();
		NodeList jbossBeans = parse(cl.getResource("META-INF/jboss.xml").toString()).getElementsByTagName("session");
		for (int i = 0; i < jbossBeans.getLength(); i++) {
			Element bean = (Element) jbossBeans.item(i);
			jndiNames.put(text(bean, "ejb-name"), text(bean, "jndi-name"));
		}
		Context env = subcontext(subcontext(ctx, "java:comp"), "env");
		NodeList beans = parse(cl.getResource("META-INF/ejb-jar.xml").toString()).getElementsByTagName("session");
		for (int i = 0; i < beans.getLength(); i++) {
			Element bean = (Element) beans.item(i);
			NodeList entries = bean.getElementsByTagName("env-entry");
			for (int j = 0; j < entries.getLength(); j++) {
				Element entry = (Element) entries.item(j);
				env.rebind(text(entry, "env-entry-name"), text(entry, "env-entry-value"));
			}
			deploy(ctx, (String) jndiNames.get(text(bean, "ejb-name")), text(bean, "home"), text(bean, "ejb-class"),
					"Stateful".equalsIgnoreCase(text(bean, "session-type")));
		}
		for (int i = 0; i < STANDINS.length; i++) {
			deploy(ctx, STANDINS[i][0], STANDINS[i][1], STANDINS[i][2], false);
		}
		System.out.println("AS started: JNP on localhost:1099");
	}

	static Context subcontext(Context ctx, String name) throws NamingException {
		try {
			return (Context) ctx.lookup(name);
		} catch (NamingException e) {
			return ctx.createSubcontext(name);
		}
	}

	static Document parse(String uri) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(uri);
	}

	static String text(Element e, String tag) {
		NodeList l = e.getElementsByTagName(tag);
		return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
	}

	/** A DataSource over DriverManager; serializable, as JNP marshals what it binds */
	static Object dataSource(String url, String user, String password) {
		return Proxy.newProxyInstance(Container.class.getClassLoader(), new Class[] {javax.sql.DataSource.class},
				new DataSourceHandler(url, user, password));
	}

	static class DataSourceHandler implements InvocationHandler, java.io.Serializable {
		String url, user, password;

		DataSourceHandler(String url, String user, String password) {
			this.url = url;
			this.user = user;
			this.password = password;
		}

		/**
		 * Each getConnection opens a new DriverManager connection, unlike a JBoss datasource,
		 * which hands out pooled connections; every method other than toString returns null.
		 */
		public Object invoke(Object proxy, Method m, Object[] a) throws Exception {
			if (m.getName().equals("getConnection")) {
				return a == null ? DriverManager.getConnection(url, user, password)
						: DriverManager.getConnection(url, (String) a[0], (String) a[1]);
			}
			return m.getName().equals("toString") ? "DataSource " + url : null;
		}
	}

	static void deploy(Context ctx, String jndiName, String homeName, String beanName, final boolean stateful) throws Exception {
		ClassLoader cl = Container.class.getClassLoader();
		final Class homeClass = cl.loadClass(homeName);
		final Class beanClass = cl.loadClass(beanName);
		final Class remoteClass = homeClass.getMethod("create").getReturnType();
		final Object[] shared = new Object[1];
		final Object[] home = new Object[1];
		home[0] = Proxy.newProxyInstance(cl, new Class[] {homeClass}, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
				if (!m.getName().equals("create")) return m.getName().equals("toString") ? "home of " + beanClass.getName() : null;
				Object bean;
				synchronized (shared) {
					bean = stateful ? null : shared[0];
					if (bean == null) {
						bean = beanClass.getDeclaredConstructor().newInstance();
						// The bean receives a null SessionContext, where JBoss passes a live one,
						// so a bean that uses its context fails here.
						call(bean, "setSessionContext", new Class[] {javax.ejb.SessionContext.class}, new Object[] {null});
						call(bean, "ejbCreate", new Class[0], new Object[0]);
						if (!stateful) shared[0] = bean;
					}
				}
				return export(Proxy.newProxyInstance(remoteClass.getClassLoader(), new Class[] {remoteClass}, remote(bean, home)));
			}
		});
		Context c = ctx;
		String[] parts = jndiName.split("/");
		for (int i = 0; i < parts.length - 1; i++) c = subcontext(c, parts[i]);
		c.rebind(parts[parts.length - 1], export(home[0]));
		System.out.println("Deployed " + beanName + " at " + jndiName);
	}

	static InvocationHandler remote(final Object bean, final Object[] home) {
		return new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] a) throws Throwable {
				if (m.getDeclaringClass() == EJBObject.class || m.getDeclaringClass() == Object.class) {
					if (m.getName().equals("getEJBHome")) return home[0];
					if (m.getName().equals("isIdentical")) return Boolean.valueOf(a[0] == proxy);
					if (m.getName().equals("hashCode")) return Integer.valueOf(System.identityHashCode(proxy));
					if (m.getName().equals("equals")) return Boolean.valueOf(a[0] == proxy);
					// remove, getHandle and getPrimaryKey return null and do nothing here, whereas
					// in JBoss remove ends the bean instance.
					return m.getName().equals("toString") ? "remote of " + bean.getClass().getName() : null;
				}
				Method target = bean.getClass().getMethod(m.getName(), m.getParameterTypes());
				try {
					synchronized (bean) {
						return target.invoke(bean, a);
					}
				} catch (InvocationTargetException e) {
					throw e.getCause();
				}
			}
		};
	}

	static Object export(Object o) throws Exception {
		exported.add(o);
		return UnicastRemoteObject.exportObject((java.rmi.Remote) o, 0);
	}

	static void call(Object bean, String name, Class[] types, Object[] args) throws Throwable {
		Method m;
		try {
			m = bean.getClass().getMethod(name, types);
		} catch (NoSuchMethodException e) {
			return;
		}
		try {
			m.invoke(bean, args);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}
}
