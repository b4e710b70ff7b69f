/*
 * Plain mutable record of one network connection: source and destination address and port, state,
 * socket, protocol, owning uid and app name, all held as strings. Two shared static arrays
 * translate state codes to names by position.
 */
package com.ralvatro.alinuxtools;

public class Connection {

	/**
	 * STATUS_CODES and STATUS_DESC are parallel, so index i in one matches index i in the other;
	 * for example "01" at index 1 pairs with "ESTABLISHED". Both are public and non-final, so any
	 * replacement must keep the same length and order.
	 */
	static public String[] STATUS_CODES = { "0A", "01", "06", "07", "08" };
	static public String[] STATUS_DESC = { "LISTEN", "ESTABLISHED",
			"TIME_WAIT", "CLOSED", "CLOSE_WAIT" };
    String uid;
    String name_app;
	String ip_addr_src;
	String ip_addr_dst;
	String port_src;
	String port_dst;
	/**
	 * Holds the raw state string; nothing in this class converts it through the tables.
	 */
	String state;
	String socket;
	String protocol; // tcp, udp

	/**
	 * Leaves every field null until the setters are called.
	 */
	public Connection() {

	}
    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
    public String getName_app() {
        return name_app;
    }

    public void setName_app(String name_app) {
        this.name_app = name_app;
    }


    public static String[] getSTATUS_CODES() {
        return STATUS_CODES;
    }

    /**
     * Replaces the shared static array for every instance and every caller, not just this object.
     */
    public static void setSTATUS_CODES(String[] STATUS_CODES) {
        Connection.STATUS_CODES = STATUS_CODES;
    }

    public static String[] getSTATUS_DESC() {
        return STATUS_DESC;
    }

    public static void setSTATUS_DESC(String[] STATUS_DESC) {
        Connection.STATUS_DESC = STATUS_DESC;
    }

    /**
     * The argument order differs from the field order: uid and name_app come last, after protocol.
     * Because every parameter is a String, swapped arguments still compile.
     */
    public Connection(String ip_addr_src, String ip_addr_dst, String port_src,
			String port_dst, String state, String socket, String protocol, String uid,String name_app) {
		super();
		this.ip_addr_src = ip_addr_src;
		this.ip_addr_dst = ip_addr_dst;
		this.port_src = port_src;
		this.port_dst = port_dst;
		this.state = state;
		this.socket = socket;
		this.protocol = protocol;
        this.uid = uid;
        this.name_app = name_app;
	}

	public String getIp_addr_src() {
		return ip_addr_src;
	}

	public void setIp_addr_src(String ip_addr_src) {
		this.ip_addr_src = ip_addr_src;
	}

	public String getIp_addr_dst() {
		return ip_addr_dst;
	}

	public void setIp_addr_dst(String ip_addr_dst) {
		this.ip_addr_dst = ip_addr_dst;
	}

	public String getPort_src() {
		return port_src;
	}

	public void setPort_src(String port_src) {
		this.port_src = port_src;
	}

	public String getPort_dst() {
		return port_dst;
	}

	public void setPort_dst(String port_dst) {
		this.port_dst = port_dst;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSocket() {
		return socket;
	}

	public void setSocket(String socket) {
		this.socket = socket;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

}
