package dto;

/**
 * Keys that one load run carries from record to record.
 */
public class DtoAutoKeys {
	private int contactDetailsId;
	
	private int priority;
	
	public int getContactDetailsId() {
		return contactDetailsId;
	}

	public void setContactDetailsId(int contactDetailsId) {
		this.contactDetailsId = contactDetailsId;
	}

	public int getPriority() {
		return priority;
	}

	public void incrementPriority() {
		priority++;
	}
}
