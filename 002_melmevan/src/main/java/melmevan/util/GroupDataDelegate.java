package melmevan.util;

/**
 * Delegue attache a un GroupData (GroupData.getDelegate).
 */
public class GroupDataDelegate {
	private final GroupData groupData;

	public GroupDataDelegate(GroupData groupData) {
		this.groupData = groupData;
	}
}
