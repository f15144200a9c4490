/*
 * Holds a named group of identifier/value string pairs kept in two parallel lists, where position
 * i of lstidentifier names position i of lstvalue. Values are written by identifier, by position
 * in an optional list of block definitions, or as the n-th repeat of a block. Reads go by
 * identifier or position, and numeric reads use the matching block definition to pick Integer,
 * Long or BigInteger. The group can be cloned, compared and formatted for debugging. It can also
 * be serialised to a '|'-separated ByteArray headed by its name or its numeric id, depending on
 * modeID.
 */
package melmevan.util;

import melmevan.ligne.LigneUtil;
import melmevan.structure.DefinitionBlocExt;
import melmevan.structure.TypeData;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GroupData ( a la limit peu maniable)
 * 
 */
public class GroupData implements Cloneable, IGroupData {

    /**
     * Parallel to lstvalue: add grows both together, and index i in one matches index i in the
     * other.
     */
    final ArrayList<String> lstidentifier = new ArrayList<String>();
    final ArrayList<String> lstvalue = new ArrayList<String>();

    @Override
    public final String getGroupName() {
        return groupName;
    }

    /**
     * Block definitions indexed like the pairs. When null, set(int, ...) and setMult cannot be
     * used and numeric reads return 0.
     */
    private List<DefinitionBlocExt> lstDefBloc = null;
    public String groupName;

    /**
     * Ensemble de données référencé par un Racine de format et sinon un groupe
     * 
     * @param lstDefBloc peut etre null;
     */
    public GroupData(int groupId, String groupName, List<DefinitionBlocExt> lstDefBloc) {
        this();
        group = groupId;
        this.groupName = groupName != null ? groupName.intern() : "";
        this.lstDefBloc = lstDefBloc;
    }

    protected GroupData() {
    }

    public void set(int i, String value) {
        // The position picks a block definition only to get its id; the value is then stored under
        // the first pair with that id, or appended as a new pair.
        DefinitionBlocExt identifier = lstDefBloc.get(i);
        set(identifier.getId(), value);
    }

    /**
     * Enregistre une valeur numerotée par index<br>
     * Note : le Bloc identifié par i ne doit pas porter un bloc de même id dans son
     * ascendance.
     * 
     * @param i index du bloc
     * @param numpar numero de parcourt du bloc
     */
    public void setMult(int i, String value, int numpar) {
        // Scans from position i for the numpar-th pair whose identifier equals the block's id.
        // With identifiers [A,B,A], i=0 and numpar=2, A is counted at 0 and 2, the loop stops with
        // n=3, and the value replaces position 2. With numpar=3 only two are found, so a new A
        // pair is appended.
        DefinitionBlocExt identifier = lstDefBloc.get(i);
        int n = i;
        // en partant de i, on incrémente
        int nbfound = 0;
        while (nbfound < numpar && n < lstidentifier.size()) {
            if (identifier.getId().equals(lstidentifier.get(n)))
                nbfound++;
            n++;
        }
        if (nbfound == numpar) {
            n--;// correction de n
            if (n < lstvalue.size())
                lstvalue.set(n, value);
            else
                lstvalue.add(value);// le creer si non

        } else
            // ajout d'un nouveau bloc
            add(identifier.getId(), value);
    }

    public void set(DefinitionBlocExt identifier, String value) {
        set(identifier.getId(), value);
    }

    public void set(String identifier, String value) {
        // Only the first pair with this identifier is updated; later duplicates made by add or
        // setMult keep their values.
        int i = lstidentifier.indexOf(identifier);
        if (i == -1)
            add(identifier, value);
        else
            lstvalue.set(i, value);
    }

    public void add(String identifier, String value) {
        // Identifiers are interned, but lookups still compare with equals through indexOf.
        lstidentifier.add(identifier.intern());
        lstvalue.add(value);
    }

    @Override
    public int indexOfIdentifier(Object o) {
        return lstidentifier.indexOf(o);
    }

    @Override
    public int indexOfValue(Object o) {
        return lstvalue.indexOf(o);
    }

    @Override
    public String getValue(int i) {
        return lstvalue.get(i);
    }

    @Override
    public String getIdentifier(int i) {
        return lstidentifier.get(i);
    }

    @Override
    public String getValueString(String identifier) {
        return getValue(identifier);
    }

    @Override
    public String getValue(String identifier) {
        // Returns null both for an absent identifier and for a stored null value.
        int i = lstidentifier.indexOf(identifier);
        if (i == -1)
            return null;
        else
            return lstvalue.get(i);
    }

    /**
     * The index is read in both lstvalue and lstDefBloc, so both must list blocks in the same
     * order. Non-numeric blocks, or a group without definitions, give 0.
     */
    @Override
    public Number getValueNumber(int identifier) {
        String s = lstvalue.get(identifier);
        if (lstDefBloc != null) {
            DefinitionBlocExt x = lstDefBloc.get(identifier);
            TypeData td = x.getType();
            // A numeric block of length up to 9 parses as Integer, up to 18 as Long, and longer as
            // BigInteger; text that does not parse throws NumberFormatException.
            if (td == TypeData.N)
                if (x.getLgmax() <= 9)
                    return Integer.valueOf(s);
                else if (x.getLgmax() <= 18)
                    return Long.valueOf(s);
                else
                    return new BigInteger(s);
        }
        return 0;
    }

    @Override
    public Number getValueNumber(String identifier) {
        // Returns null for an unknown identifier, whereas the position-based version returns 0 for
        // non-numeric blocks.
        int i = lstidentifier.indexOf(identifier);
        if (i == -1)
            return null;
        else
            return getValueNumber(i);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("GroupSSV [groupName=");
        sb.append(groupName);
        sb.append("\n");
        for (int i = 0; i < lstidentifier.size(); i++) {
            sb.append("{");
            sb.append(lstidentifier.get(i));
            sb.append("=");
            sb.append(lstvalue.get(i));
            sb.append("}\n");
        }
        sb.append("]");
        return sb.toString();
    }

    protected GroupDataDelegate delegate = null;

    /**
     * Created on the first call and then reused for this instance; clone does not copy it.
     */
    public final GroupDataDelegate getDelegate() {
        if (delegate == null)
            delegate = new GroupDataDelegate(this);
        return delegate;
    }

    /**
     * Convertie un groupe en chaine de sortie
     * 
     * @param mod
     * @param shortname
     * @return une chaine de debug
     */
    @Override
    public String toDataString(int mod, boolean shortname) {
        // Identifiers are converted first and then paired with the values as 'id = value' lines.
        List<String> list = new ArrayList<String>();
        for (String s : lstidentifier)
            list.add(LigneUtil.convert(s, shortname));

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lstidentifier.size(); i++) {
            String s = list.get(i);
            sb.append(s);
            sb.append(" = ");
            s = lstvalue.get(i);
            sb.append(s);
            sb.append(" \n");
        }
        return sb.toString();
    }

    @Override
    public String toString(IFormat formatData) {
        if (formatData == null)
            return "";
        return formatData.format(this);
    }

    public int size() {
        return lstvalue.size();
    }

    public final List<String> getLstidentifier() {
        // Read-only views backed by the live lists, so later set or add calls show through them.
        return Collections.unmodifiableList(lstidentifier);
    }

    public final List<String> getLstvalue() {
        return Collections.unmodifiableList(lstvalue);
    }

    public final List<DefinitionBlocExt> getLstDefBloc() {
        if (lstDefBloc == null)
            return Collections.emptyList();
        else
            return Collections.unmodifiableList(lstDefBloc);
    }

    @Override
    public GroupData clone() {
        // The copy shares the block definition list but gets its own identifier and value lists.
        // modeID and the delegate are not copied, so the copy starts in ID mode with no delegate.
        GroupData gd = new GroupData(this.group, this.groupName, this.lstDefBloc);
        gd.lstidentifier.addAll(this.lstidentifier);
        gd.lstvalue.addAll(this.lstvalue);
        return gd;
    }

    /**
     * Uses the same fields as equals: group name, identifiers and values. The numeric group id,
     * the definitions and modeID are left out, so two groups with the same name and pairs are
     * equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ObjectUtil.hashCode(groupName);
        result = prime * result + ObjectUtil.hashCode(this.lstidentifier);
        result = prime * result + ObjectUtil.hashCode(this.lstvalue);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GroupData other = (GroupData) obj;
        if (!ObjectUtil.equals(groupName, other.groupName))
            return false;

        if (!ObjectUtil.equals(this.lstidentifier, other.lstidentifier)) {
            return false;
        }
        if (!ObjectUtil.equals(this.lstvalue, other.lstvalue)) {
            return false;
        }
        return true;
    }

    /* ****************************************************************************************************** */
    /* LES PARTIES CI-DESSOUS SERVENT A LA SERIALISATION /DESERIALISATION DU GROUPE */
    /* ****************************************************************************************************** */

    private boolean modeID = true;

    /**
     * @return <code>true</code> si le bloc doit être rappelé avec son ID.
     */
    public final boolean isModeID() {
        return modeID;
    }

    /**
     * Initialise le flag permettant de réutiliser le GroupData correctement.
     * 
     * @param flagModeID <code>true</code> initialisera le groupData pour qu'il soit rappelable par son ID.
     */
    public final void setModeID(boolean flagModeID) {
        modeID = flagModeID;
    }

    /**
     * The header is the group name in ID mode, otherwise the numeric group id, followed by '|' and
     * the values with '|' as separator. Identifiers are not written, so a reader depends on value
     * order.
     */
    public ByteArray convertToByteArray() {
        ByteArray byteArray = null;
        if (modeID)
            byteArray = new ByteArray(groupName);
        else
            byteArray = new ByteArray(Integer.toString(group));
        byteArray.append("|");
        byteArray.appendSeparator("|", lstvalue.toArray(new String[lstvalue.size()]));
        return byteArray;
    }

    public final int getGroup() {
        return group;
    }

    /**
     * Set only by the public constructor; the protected one leaves it at 0.
     */
    private int group;

}
