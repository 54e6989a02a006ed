/*
 * Collects a server's statistics figures and renders them as one statistics element. The element
 * has an id attribute, then a vhost child for each added host, then one child per figure in the
 * order its setter was first called, with the value as decimal text. Figures never set are left
 * out, and setting one again replaces its value without moving it.
 */
package telnolor.stats.collector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import telnolor.xml.Element;
import telnolor.xmpp.BareJID;

public class StatisticsData {

	private final BareJID id;
	/**
	 * Kept in add order; the same host added twice gives two vhost children.
	 */
	private final List<BareJID> vhosts = new ArrayList<>();
	/** The figures set so far, by element name, in the order they were first set. */
	private final Map<String, Object> values = new LinkedHashMap<>();

	public StatisticsData(BareJID id) {
		this.id = id;
	}

	public void addVHost(BareJID vhost) {
		vhosts.add(vhost);
	}

	public void setUptime(long uptime) {
		values.put("uptime", uptime);
	}

	public void setHeapUsed(long heapUsed) {
		values.put("heap-used", heapUsed);
	}

	public void setHeapMax(long heapMax) {
		values.put("heap-max", heapMax);
	}

	public void setClusterNodesCount(int clusterNodesCount) {
		values.put("cluster-nodes", clusterNodesCount);
	}

	public void setUsersOnline(long usersOnline) {
		values.put("users-online", usersOnline);
	}

	public void setUsersActive(long usersActive) {
		values.put("users-active", usersActive);
	}

	public Element toElement() {
		final Element el = new Element("statistics");
		el.setAttribute("id", id.toString());
		for (BareJID vhost : vhosts)
			addChild(el, "vhost", vhost);
		for (Map.Entry<String, Object> value : values.entrySet())
			addChild(el, value.getKey(), value.getValue());
		return el;
	}

	private static void addChild(final Element el, final String name, final Object value) {
		final Element child = new Element(name);
		child.addCData(String.valueOf(value));
		el.addChild(child);
	}
}
