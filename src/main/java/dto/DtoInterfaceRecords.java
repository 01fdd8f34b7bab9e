/*
 * Turns one delimited input row into a pipe-joined interface record and the SQL INSERT strings
 * that store it, with one instance per interface mapping built from JSON properties. getSQLQueries
 * walks sourceRowIndices in order, pulling each field from the row, the contact reference or the
 * next fixed value, then drops the trailing pipe. The record is written to the optional interface
 * writer and becomes the RECORD column of the interface-table and log-table inserts. For staging
 * interface "18" a contact address insert goes first, and for interface "22" relation and
 * contact-detail lines are also written.
 */
package dto;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.BufferedWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DtoInterfaceRecords {
	@JsonProperty("file_path")
	private String filePath;
	
	@JsonProperty("interface_id")
	private String interfaceId;
	
	@JsonProperty("fixed_present")
	private boolean fixedPresent;
	
	/**
	 * Consumed in order by each -3 entry in sourceRowIndices, and for staging interface "18" the
	 * first element also picks the address type.
	 */
	@JsonProperty("fixed_values")
	private String[] fixedValues;
	

	/**
	 * Positive entries are 1-based column numbers into the data row, since they are read as
	 * data[itr - 1].
	 */
	@JsonProperty("source_row_indices")
	private List<Integer> sourceRowIndices; //-1 for some columns which are not present, -2 for contact id, -3 for values that come from fixed value
	
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	
	public boolean isFixedPresent() {
		return fixedPresent;
	}

	public void setFixedPresent(boolean fixedPresent) {
		this.fixedPresent = fixedPresent;
	}

	public String[] getFixedValues() {
		return fixedValues;
	}

	public void setFixedValues(String[] fixedValues) {
		this.fixedValues = fixedValues;
	}

	public String getInterfaceId() {
		return interfaceId;
	}

	public void setInterfaceId(String interfaceId) {
		this.interfaceId = interfaceId;
	}

	public List<Integer> getSourceRowIndices() {
		return sourceRowIndices;
	}

	public void setSourceRowIndices(List<Integer> sourceRowIndices) {
		this.sourceRowIndices = sourceRowIndices;
	}
	
	/**
	 * Returns the optional address insert first, then the interface-table insert, then the
	 * log-table insert, and appends to each non-null writer as a side effect.
	 */
	public List<String> getSQLQueries(String[] data, String interfaceTableName, String interfaceLogTable, String interfaceFileId,int contactRef, boolean isStaging, DtoAutoKeys _keys, String interfaceId, BufferedWriter fw, BufferedWriter relW, BufferedWriter cdW) throws IOException {
	
	    String pattern = "yyyy-MM-dd HH:mm:ss";
	    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
	    // Computed once so the interface row and its log row carry the same timestamp.
	    String timeStamp = simpleDateFormat.format(new Date());
		List<String> result = new ArrayList<String>();
		
		String interfaceRecord = "";
		int fixedValueIndex = 0;
		int caFlag = 0;
		
		for(Integer itr : sourceRowIndices) {
			if(interfaceId.equals("18") && isStaging) {
				// caFlag limits the address insert to the first loop pass, so each call emits at
				// most one, even though the check sits inside the loop.
				if(caFlag==0) {
					//sql insert into the contactaddress table, common to the 4 types of res address
					//use case statements to distinguish between the 4 res address interfaces
					switch(fixedValues[0]) {
					// Each case reads its own block of seven address columns plus data[30] and
					// data[31], and EXTERNALREF uses fixedValues[fixedValueIndex] while the index
					// is still 0, which is the same value the switch tested.
					case "CURRRES":
						result.add("INSERT INTO CONTACTADDRESSES (CONTACTID, ADDRESS1, ADDRESS2, ADDRESS3, ADDRESS4, ADDRESS5, ADDRESS6, POSTALCODE, COUNTRYCODE, ISMAILING, ADDRESSTYPEID, CUSTOMFIELD01, CUSTOMFIELD02,EXTERNALREF)"+
	        			"VALUES        ("+ _keys.getContactDetailsId() +", N'" + escapeSql(data[85]) + "', N'" + escapeSql(data[86]) + "', N'" + escapeSql(data[87]) + "', N'" + escapeSql(data[88]) + "', N'" + escapeSql(data[89]) + "', N'" + escapeSql(data[90]) + "', N'"+ escapeSql(data[91]) +"', N'IN', N'Y', 100, N'"+escapeSql(data[30])+"', N'"+escapeSql(data[31])+"','"+escapeSql(fixedValues[fixedValueIndex])+"')");
	    
						break;
						
					case "OFFICE":
						result.add("INSERT INTO CONTACTADDRESSES (CONTACTID, ADDRESS1, ADDRESS2, ADDRESS3, ADDRESS4, ADDRESS5, ADDRESS6, POSTALCODE, COUNTRYCODE, ISMAILING, ADDRESSTYPEID, CUSTOMFIELD01, CUSTOMFIELD02,EXTERNALREF)"+
	        			"VALUES        ("+ _keys.getContactDetailsId() +", N'" + escapeSql(data[101]) + "', N'" + escapeSql(data[102]) + "', N'" + escapeSql(data[103]) + "', N'" + escapeSql(data[104]) + "', N'" + escapeSql(data[105]) + "', N'" + escapeSql(data[106]) + "', N'" + escapeSql(data[107]) + "', N'IN', N'Y', 100, N'"+escapeSql(data[30])+"', N'"+escapeSql(data[31])+"','"+escapeSql(fixedValues[fixedValueIndex])+"')");
						break;
						
					case "PERM":
						result.add("INSERT INTO CONTACTADDRESSES (CONTACTID, ADDRESS1, ADDRESS2, ADDRESS3, ADDRESS4, ADDRESS5, ADDRESS6, POSTALCODE, COUNTRYCODE, ISMAILING, ADDRESSTYPEID, CUSTOMFIELD01, CUSTOMFIELD02,EXTERNALREF)"+
	        			"VALUES        ("+ _keys.getContactDetailsId() +", N'" + escapeSql(data[114]) + "', N'" + escapeSql(data[115]) + "', N'" + escapeSql(data[116]) + "', N'" + escapeSql(data[117]) + "', N'" + escapeSql(data[118]) + "', N'" + escapeSql(data[119]) + "', N'" + escapeSql(data[120]) + "', N'IN', N'Y', 100, N'"+escapeSql(data[30])+"', N'"+escapeSql(data[31])+"','"+escapeSql(fixedValues[fixedValueIndex])+"')");
						break;
						
					case "ADDON":
						result.add("INSERT INTO CONTACTADDRESSES (CONTACTID, ADDRESS1, ADDRESS2, ADDRESS3, ADDRESS4, ADDRESS5, ADDRESS6, POSTALCODE, COUNTRYCODE, ISMAILING, ADDRESSTYPEID, CUSTOMFIELD01, CUSTOMFIELD02,EXTERNALREF)"+
	        			"VALUES        ("+ _keys.getContactDetailsId() +", N'" + escapeSql(data[131]) + "', N'" + escapeSql(data[132]) + "', N'" + escapeSql(data[133]) + "', N'" + escapeSql(data[134]) + "', N'" + escapeSql(data[135]) + "', N'" + escapeSql(data[136]) + "', N'" + escapeSql(data[137]) + "', N'IN', N'Y', 100, N'"+escapeSql(data[30])+"', N'"+escapeSql(data[31])+"','"+escapeSql(fixedValues[fixedValueIndex])+"')");
						break;
						
					// An unrecognised address type adds no insert, but caFlag is still set below,
					// so later passes do not try again.
					default:
						break;
							
					}
					
					caFlag = 1;
				}				
			}

			// Example: indices [-2, 3, -1, -3] with contactRef 7, data[2] "A" and fixedValues[0]
			// "X" build "7|A||X|".
			if(itr == -1) {
				interfaceRecord += "|";
			}else if(itr == -2) {
				interfaceRecord += contactRef + "|";
			}else if(itr == -3) {
				interfaceRecord += fixedValues[fixedValueIndex] + "|";
				fixedValueIndex++;
			}else {
				interfaceRecord += data[itr -1] + "|";
			}
		}
		// Strips the trailing pipe, so the example becomes "7|A||X". An empty index list gives
		// null here.
		interfaceRecord = removeLastChar(interfaceRecord);
		
		// Incremented once per call, before the priority is read for the interface-table insert.
		_keys.incrementPriority();
		
		/*
		 *  write to interface file
		 */
		if(fw != null) {
			// The line break is written before the record, so a file that opens with a header line
			// gets each record on its own following line.
			fw.newLine();
			fw.append(interfaceRecord);
		}
		
		// write to the relations txt
		
		if(relW!=null && interfaceId.equals("22")) {
			// Only interface "22" produces relation and contact-detail lines, keyed by the same
			// contactRef as the record.
			relW.newLine();
			relW.append(contactRef + "|" + data[1] + "|N|Account Holder|");
		}
		
		if(cdW!=null && interfaceId.equals("22")) {
			cdW.newLine();
			cdW.append(contactRef + "|||||");
		}
		
		/*
		 *  NOW CREATE UPDATES FOR THE MAIN INTERFACE TABLE
		 *  AND ALSO INTERFACELOG TABLE
		 */
		String interfaceFileIdValue = sqlNumber(interfaceFileId);
		// The file id is inserted unquoted after numeric parsing, while text values go through
		// escapeSql.
		result.add("INSERT INTO "+interfaceTableName+" (INTERFACEFILEID, INTERFACEID, DATETIME, PRIORITY, RECORD, STATUS, DESCRIPTION)"
					+" VALUES        ("+interfaceFileIdValue+", '"+escapeSql(interfaceId)+"', '"+timeStamp+"', '"+_keys.getPriority()+"', '"+escapeSql(interfaceRecord)+"', '1', 'OK')");
		
		result.add("INSERT INTO "+interfaceLogTable+" (INTERFACEFILEID, INTERFACEID, DATETIME,  RECORD, STATUS, DESCRIPTION)"
				+ " VALUES        ("+interfaceFileIdValue+", '"+escapeSql(interfaceId)+"', '"+timeStamp+"', '"+escapeSql(interfaceRecord)+"', '1', 'OK')");
		
		
		return result;
	}
	
	/**
	 * Returns null for null or empty input rather than an empty string.
	 */
	public static String removeLastChar(String s) {
	    return (s == null || s.length() == 0)
	      ? null 
	      : (s.substring(0, s.length() - 1));
	}
	
	// doubles single quotes so a value can sit inside an SQL string literal
	private static String escapeSql(String value) {
		// String.valueOf turns a null value into the text "null" before the quotes are doubled.
		return String.valueOf(value).replace("'", "''");
	}
	
	// renders a numeric value for use as an unquoted SQL literal
	private static String sqlNumber(String value) {
		// Trims the value and parses it as a long, so non-numeric input throws
		// NumberFormatException and leading zeros are dropped, as in " 007" becoming "7".
		return String.valueOf(Long.parseLong(String.valueOf(value).trim()));
	}
		
}
