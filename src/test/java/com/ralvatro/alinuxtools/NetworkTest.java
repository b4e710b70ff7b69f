/*
 * Robolectric tests of the network screen and of how ThreadNetwork reads /proc/net connection
 * tables. The first test opens a real loopback server and client and waits until the main screen's
 * listening-port and connection lists show them. The other two call ThreadNetwork's private
 * parsing and table-reading methods through ReflectionHelpers. One passes single hex lines, the
 * other a temporary table file.
 */
package com.ralvatro.alinuxtools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.ralvatro.alinuxtools.presenter.MainActivity;

import java.io.File;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

	@Test
	public void listsShowAListeningPortAndAnEstablishedConnection() throws Exception {
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
				Socket client = new Socket("127.0.0.1", server.getLocalPort());
				Socket accepted = server.accept()) {
			MainActivity main = Host.startMain();
			View listening = main.findViewById(R.id.linearLayoutListenPorts);
			View connections = main.findViewById(R.id.linearLayoutConnections);
			// The trailing "\n" after the server port stops a longer port that starts with the
			// same digits from matching, for example 80 against 8080.
			Host.idleUntil("the network rows", () -> Host.anyContains(listening, "-->Port:" + server.getLocalPort() + "-->")
					&& Host.anyContains(connections, "ESTABLISHED", "Port  :" + server.getLocalPort() + "\n", "Port  :" + client.getLocalPort()));
			main.exitApp();
		}
	}

	/**
	 * The thread is built with null and zero arguments because only its parsing method is called;
	 * the line goes through the private parseProcConnections unchanged.
	 */
	static Connection parse(String line) {
		return ReflectionHelpers.callInstanceMethod(new ThreadNetwork(null, null, null, 0), "parseProcConnections",
				ClassParameter.from(String.class, line));
	}

	@Test
	public void connectionLinesAreReadFromHex() {
		Connection ipv4 = parse("0: 0100007F:1F90 0200A8C0:0050 01 00000000:00000000 00:00000000 00000000  1000 0 4242 1");
		assertEquals("127.0.0.1", ipv4.getIp_addr_src());
		assertEquals("8080", ipv4.getPort_src());
		assertEquals("192.168.0.2", ipv4.getIp_addr_dst());
		assertEquals("80", ipv4.getPort_dst());
		assertEquals("ESTABLISHED", ipv4.getState());
		assertEquals("1000", ipv4.getUid());
		assertEquals("4242", ipv4.getSocket());

		// The IPv6 address is read as four 32-bit words with their bytes swapped: 0100007F becomes
		// 7F00:0001 and FFFF0000 becomes 0000:FFFF; port 0016 is 22 and state 0A is LISTEN.
		Connection ipv6 = parse("0: 0000000000000000FFFF00000100007F:0016 00000000000000000000000000000000:0000 0A 00000000:00000000 00:00000000 00000000 0 0 77 1");
		assertEquals("0000:0000:0000:0000:0000:FFFF:7F00:0001", ipv6.getIp_addr_src());
		assertEquals("22", ipv6.getPort_src());
		assertEquals("LISTEN", ipv6.getState());

		// A state code outside the mapped ones leaves the state null.
		assertNull(parse("0: 0100007F:1F90 00000000:0000 0B 00000000:00000000 00:00000000 00000000 0 0 1 1").getState());
	}

	@Test
	public void everyLineAfterTheHeaderIsReadWhateverItsLength() throws Exception {
		File table = File.createTempFile("net", ".txt");
		FileWriter writer = new FileWriter(table);
		// The rows differ in spacing, inode width and trailing extra fields, and each must still
		// be read; the header line is skipped.
		writer.write("  sl  local_address rem_address   st tx_queue rx_queue tr tm->when retrnsmt   uid  timeout inode\n"
				+ "   0: 0100007F:0001 00000000:0000 0A 00000000:00000000 00:00000000 00000000     0        0 1 1\n"
				+ "   1: 0100007F:0002 00000000:0000 0A 00000000:00000000 00:00000000 00000000  1000        0 123456789 1 extra fields\n"
				+ "   2: 0100007F:0003 00000000:0000 0A 00000000:00000000 00:00000000 00000000 0 0 2 1\n");
		writer.close();
		// ThreadNetwork reads /proc/net/<protocol>; the table is given as a path from there.
		List<Connection> read = ReflectionHelpers.callInstanceMethod(new ThreadNetwork(null, null, null, 0), "getConections",
				ClassParameter.from(String.class, "../../.." + table.getAbsolutePath()));
		List<String> ports = new ArrayList<>();
		for (Connection connection : read) {
			ports.add(connection.getPort_src());
		}
		// Each row is read in file order, and the hex ports 0001 to 0003 come out in decimal with
		// no leading zeros.
		assertEquals(List.of("1", "2", "3"), ports);

		// A table that reads empty, as one that can't be read, gives no connections.
		new FileWriter(table).close();
		read = ReflectionHelpers.callInstanceMethod(new ThreadNetwork(null, null, null, 0), "getConections",
				ClassParameter.from(String.class, "../../.." + table.getAbsolutePath()));
		assertEquals(List.of(), read);
		// The temporary table is deleted only if the assertions above it pass.
		table.delete();
	}
}
