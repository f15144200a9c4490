/*
 * Holds a list of GroupData entries as a value whose string setters do nothing, so the list
 * changes only through setGroupData or copie. Every read checks for a null list first: an unset
 * list reads as empty, as the empty string or as null. Lookups by id are handed to GroupDataUtil.
 */
package melmevan.listener.element;

import melmevan.document.IDocument;
import melmevan.util.GroupData;
import melmevan.util.GroupDataUtil;
import melmevan.util.uid.IUid;

import java.util.ArrayList;
import java.util.List;

public class GroupDatasValue extends AbstractValue {

	@Override
	public IUid.GroupDatasUID getUid() {
		return groupDatasUID;
	}

	IUid.GroupDatasUID groupDatasUID;

	public GroupDatasValue(IUid.GroupDatasUID iud, IDocument docin) {
		super(iud, docin);
		groupDatasUID = iud;

	}

	List<GroupData> lgds = null;

	/**
	 * A null list and a list with no entries both report empty.
	 */
	@Override
	public boolean isEmpty() {
		if (lgds != null && !lgds.isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	public String getCurrentValue() {
		if (lgds == null) {
			return "";
		}
		return lgds.toString();
	}

	/**
	 * A null id returns the whole list rather than a single entry.
	 */
	@Override
	public Object getCurrentValue(String id) {
		if (lgds == null) {
			return null;
		}
		if (id != null) {
			return GroupDataUtil.get(lgds, id);
		}
		return lgds;
	}

	@Override
	public void setCurrentValue(String s) {
	}

	@Override
	public void setCurrentValue(String id, Object s) {
	}

	@Override
	public String toString() {
		return "GroupDatasValue [" + groupDatasUID + "]=>" + lgds;
	}

	public final List<GroupData> getGroupData() {
		return lgds;
	}

	public GroupData getGroupData(String id) {
		if (lgds == null) {
			return null;
		}
		if (id != null) {
			return GroupDataUtil.get(lgds, id);
		}
		return null;
	}

	/**
	 * Returns null both when no list is set and when the id is null; otherwise it returns whatever
	 * GroupDataUtil.gets collects for the id.
	 */
	public ArrayList<GroupData> getGroupDatas(String id) {
		if (lgds == null) {
			return null;
		}
		if (id != null) {
			return GroupDataUtil.gets(lgds, id);
		}
		return null;
	}

	public final void setGroupData(List<GroupData> ligne) {
		lgds = ligne;
	}

	@Override
	public void copie(IValue v) {
		if (v instanceof GroupDatasValue) {
			List<GroupData> other = ((GroupDatasValue) v).lgds;
			// A new ArrayList is built, so adding or removing entries in the source list does not
			// affect this one, while the GroupData elements themselves stay shared.
			lgds = other == null ? null : new ArrayList<GroupData>(other);
		}
	}

}
