package example;

import com.fasterxml.jackson.databind.ObjectMapper;

import dto.DtoAutoKeys;
import dto.DtoInterfaceRecords;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs each interface mapping over the data rows: usage &lt;mapping.json&gt; &lt;rows.txt&gt; &lt;outDir&gt;.
 * Prints the SQL statements and writes the interface, relations and contact-details files.
 */
public class Example {
	public static void main(String[] args) throws Exception {
		DtoInterfaceRecords[] mappings = new ObjectMapper().readValue(new File(args[0]), DtoInterfaceRecords[].class);
		List<String[]> rows = new ArrayList<String[]>();
		for(String line : Files.readAllLines(Path.of(args[1]))) {
			rows.add(line.split("\\|", -1));
		}
		Path outDir = Files.createDirectories(Path.of(args[2]));
		DtoAutoKeys keys = new DtoAutoKeys();
		
		try(BufferedWriter relW = Files.newBufferedWriter(outDir.resolve("relations.txt"));
				BufferedWriter cdW = Files.newBufferedWriter(outDir.resolve("contact_details.txt"))) {
			for(DtoInterfaceRecords mapping : mappings) {
				try(BufferedWriter fw = Files.newBufferedWriter(outDir.resolve(mapping.getFilePath()))) {
					for(int contactRef = 1; contactRef <= rows.size(); contactRef++) {
						// no database hands out ids here, so the contact takes its row number
						keys.setContactDetailsId(contactRef);
						for(String sql : mapping.getSQLQueries(rows.get(contactRef - 1), "INTERFACES", "INTERFACELOG", "1", contactRef, true, keys, mapping.getInterfaceId(), fw, relW, cdW)) {
							System.out.println(sql);
						}
					}
				}
			}
		}
	}
}
