/*
 * Tests for DtoInterfaceRecords that run getSQLQueries on a fixed 138-column row and check the SQL
 * it returns and the text it writes to the three writers. Helpers build a mapping from an
 * interface id, fixed values and source indices, then run it with fixed table names, file id "42"
 * and contact reference 7. Each StringWriter is wrapped in a BufferedWriter and must be flushed
 * before it is read. A DtoAutoKeys shared within a test carries priority from one call to the
 * next.
 */
package dto;

import static org.junit.jupiter.api.Assertions.*;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class DtoInterfaceRecordsTest {
	/**
	 * Expected file text starts with the separator, so each written line is preceded by a
	 * separator rather than ended by one.
	 */
	private static final String NL = System.lineSeparator();
	
	/**
	 * Regex for a quoted date-time of the form yyyy-MM-dd HH:mm:ss.
	 */
	private static final String TIME = "'\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d'";
	
	// column n holds "c<n>", column 2 a name with a quote
	private static String[] row() {
		// 138 columns, so the highest column read by interface 18 (132 + 6) exists.
		String[] data = new String[138];
		for(int i = 0; i < data.length; i++) {
			data[i] = "c" + (i + 1);
		}
		// The quote in column 2 checks that SQL doubles it while file output keeps it single.
		data[1] = "O'Brien";
		return data;
	}
	
	private static DtoInterfaceRecords mapping(String interfaceId, String[] fixedValues, Integer... indices) {
		DtoInterfaceRecords rec = new DtoInterfaceRecords();
		rec.setInterfaceId(interfaceId);
		rec.setFixedValues(fixedValues);
		rec.setSourceRowIndices(Arrays.asList(indices));
		return rec;
	}
	
	private static List<String> run(DtoInterfaceRecords rec, boolean isStaging, DtoAutoKeys keys, BufferedWriter fw, BufferedWriter relW, BufferedWriter cdW) throws IOException {
		return rec.getSQLQueries(row(), "IFACE", "IFACELOG", "42", 7, isStaging, keys, rec.getInterfaceId(), fw, relW, cdW);
	}
	
	@Test
	void mappingReadsAndWritesJsonKeys() throws IOException {
		String json = "{\"file_path\":\"out/i18.txt\",\"interface_id\":\"18\",\"fixed_present\":true,"
				+ "\"fixed_values\":[\"CURRRES\",\"Y\"],\"source_row_indices\":[-2,-1,-3,5]}";
		ObjectMapper mapper = new ObjectMapper();
		DtoInterfaceRecords rec = mapper.readValue(json, DtoInterfaceRecords.class);
		// Comparing trees ignores key order and shows that every JSON key is read and written
		// back.
		assertEquals(mapper.readTree(json), mapper.valueToTree(rec));
	}
	
	@Test
	void buildsRecordAndInterfaceInserts() throws IOException {
		// Per the expected line, -2 gives the interface id, -1 an empty field, each -3 the next
		// fixed value, and n gives column n, so 3 gives "c3".
		DtoInterfaceRecords rec = mapping("7", new String[] {"F1", "F2"}, -2, 3, -1, -3, 2, -3);
		DtoAutoKeys keys = new DtoAutoKeys();
		StringWriter file = new StringWriter();
		BufferedWriter fw = new BufferedWriter(file);
		List<String> sql = run(rec, false, keys, fw, null, null);
		fw.flush();
		
		assertEquals(NL + "7|c3||F1|O'Brien|F2", file.toString());
		assertEquals(2, sql.size());
		assertTrue(sql.get(0).matches("INSERT INTO IFACE \\(INTERFACEFILEID, INTERFACEID, DATETIME, PRIORITY, RECORD, STATUS, DESCRIPTION\\)"
				+ " VALUES        \\(42, '7', " + TIME + ", '1', '7\\|c3\\|\\|F1\\|O''Brien\\|F2', '1', 'OK'\\)"), sql.get(0));
		assertTrue(sql.get(1).matches("INSERT INTO IFACELOG \\(INTERFACEFILEID, INTERFACEID, DATETIME,  RECORD, STATUS, DESCRIPTION\\)"
				+ " VALUES        \\(42, '7', " + TIME + ", '7\\|c3\\|\\|F1\\|O''Brien\\|F2', '1', 'OK'\\)"), sql.get(1));
		
		// The second call with the same keys gives priority '2', and a null file writer is
		// accepted.
		assertTrue(run(rec, false, keys, null, null, null).get(0).contains("', '2', '7|c3|"));
		// A file id that is not a number throws.
		assertThrows(NumberFormatException.class, () -> rec.getSQLQueries(row(), "IFACE", "IFACELOG", "x", 7, false, keys, "7", null, null, null));
		assertNull(DtoInterfaceRecords.removeLastChar(null));
		assertNull(DtoInterfaceRecords.removeLastChar(""));
	}
	
	@Test
	void interface18OnStagingAddsOneContactAddressFirst() throws IOException {
		// Each address type reads seven consecutive columns starting at its own first column.
		String[] types = {"CURRRES", "OFFICE", "PERM", "ADDON"};
		int[] firstColumns = {86, 102, 115, 132};
		DtoAutoKeys keys = new DtoAutoKeys();
		keys.setContactDetailsId(55);
		for(int t = 0; t < types.length; t++) {
			String expected = "VALUES        (55, ";
			for(int c = firstColumns[t]; c < firstColumns[t] + 7; c++) {
				expected += "N'c" + c + "', ";
			}
			expected += "N'IN', N'Y', 100, N'c31', N'c32','" + types[t] + "')";
			// On staging, interface 18 adds the address insert ahead of the two interface inserts.
			List<String> sql = run(mapping("18", new String[] {types[t]}, -3, 1, 2), true, keys, null, null, null);
			assertEquals(3, sql.size());
			assertTrue(sql.get(0).startsWith("INSERT INTO CONTACTADDRESSES ("), sql.get(0));
			assertTrue(sql.get(0).endsWith(expected), sql.get(0));
			assertTrue(sql.get(1).startsWith("INSERT INTO IFACE "));
		}
		// Without staging, or with a type outside the four, no address insert is added.
		assertEquals(2, run(mapping("18", new String[] {"CURRRES"}, -3, 1), false, keys, null, null, null).size());
		assertEquals(2, run(mapping("18", new String[] {"OTHER"}, -3, 1), true, keys, null, null, null).size());
	}
	
	@Test
	void interface22WritesRelationsAndContactDetails() throws IOException {
		StringWriter rel = new StringWriter();
		StringWriter cd = new StringWriter();
		BufferedWriter relW = new BufferedWriter(rel);
		BufferedWriter cdW = new BufferedWriter(cd);
		// Only interface 22 writes, so each writer ends up with one line; interface 21 adds
		// nothing.
		run(mapping("22", null, -2, 1), false, new DtoAutoKeys(), null, relW, cdW);
		run(mapping("21", null, -2, 1), false, new DtoAutoKeys(), null, relW, cdW);
		relW.flush();
		cdW.flush();
		assertEquals(NL + "7|O'Brien|N|Account Holder|", rel.toString());
		assertEquals(NL + "7|||||", cd.toString());
		// With null relation and contact-details writers, interface 22 still returns two
		// statements.
		assertEquals(2, run(mapping("22", null, -2, 1), false, new DtoAutoKeys(), null, null, null).size());
	}
}
