/*
 * Maps the elements of a parsed XML tree onto SSV group data. The constructor reads CSV definition
 * rows into a tree of path nodes and expands each node into as many sibling copies as its
 * occurrence count. It then records, for every resulting path name, which MatchSSV (with its group
 * and occurrence number) receives the value. As a visitor, visit turns each element into a counted
 * path name, looks it up, and writes the value into the matching GroupData in lstOut, creating
 * groups as needed. setRoot must be called before visiting.
 */
package melmevan.tlsi.tree.convert;

import melmevan.core.Console;
import melmevan.exception.ExceptionMelmevan;
import melmevan.service.IDefinitionBlock;
import melmevan.service.ServiceManager;
import melmevan.tlsi.binding.MatchSSVDef;
import melmevan.tlsi.binding.MatchSSVDef.NodeMatchSSV;
import melmevan.tlsi.constante.ITlsiConstante;
import melmevan.tlsi.formater.MapFormaterID;
import melmevan.tlsi.parse.MatchUtil;
import melmevan.tlsi.parse.NodeUtil;
import melmevan.tlsi.parse.ParseUtil;
import melmevan.tlsi.tree.IVisitor;
import melmevan.tlsi.tree.SSVTree;
import melmevan.tlsi.tree.SSVTree.MatchNode;
import melmevan.tlsi.tree.SSVTree.MatchSSV;
import melmevan.util.GroupData;
import melmevan.util.ListGroupData;
import melmevan.util.map.MapInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TlsiToSSV implements IVisitor<Node>, ITlsiConstante
{
  /**
   * Keys are '/'-separated path names. The second and later occurrences of an element carry a
   * numeric suffix, as in "//A1/B" for B under the second A.
   */
  Map<String, MatchSSV> mapTlsiToSSV = new HashMap<String, MatchSSV>();
  List<MatchSSVDef>     lstSSVDef    = null;
  /**
   * Output groups, kept in ascending group-number order by findGroupOcc.
   */
  List<GroupData>       lstOut       = new LinkedList<GroupData>();

  List<String>          lstUnknown   = new ArrayList<String>();

  /**
   * Occurrence count per counted path name, incremented once per visited element.
   */
  MapInt                mapCount     = new MapInt();

  protected IDefinitionBlock  idefbloc     = ServiceManager.getInstance().get(IDefinitionBlock.class);

  public MatchSSVDef.NodeMatchSSV getRootAdr()
  {
    return rootAdr;
  }

  MatchSSVDef.NodeMatchSSV rootAdr   = null;
  Node rootElement;
  MapFormaterID mapFormater;

  public TlsiToSSV(String defFileName)
  {
    buildMap(defFileName);

  }

  private void buildMap(String defFileName)
  {

    if (lstSSVDef == null) // load only once
      lstSSVDef = ParseUtil.initCSV(defFileName, MatchSSVDef.class);
    Map<String, MatchSSVDef.NodeMatchSSV> map = new HashMap<String, MatchSSVDef.NodeMatchSSV>();

    // name /AEtest/ListFact/LignDetFact/QteChrgPrNet

    BuildOcc build = new BuildOcc(map);
    // Links the definition rows into a tree first, then expands occurrences and fills
    // mapTlsiToSSV.
    rootAdr = build.buildMapDFS2(null, 0);
    build.postDFS(rootAdr);

  }

  /**
   * Fabrique l'arbre des TLSI
   *
   */
  public class BuildOcc
  {
    Map<String, NodeMatchSSV> inputMap;

    public BuildOcc(Map<String, NodeMatchSSV> map)
    {
      this.inputMap = map;
    }

    public void postDFS(MatchSSVDef.NodeMatchSSV root)
    {
      // Each child with an occurrence count of n gets n-1 copies, with their subtrees, inserted
      // right after it. The iterator then moves on to the original next sibling, so the copies are
      // not copied again.
      ListIterator<NodeMatchSSV> it = root.getChildren().listIterator();

      // dupliquer
      while (it.hasNext())
      {
        NodeMatchSSV child = it.next();
        for (int c = 1; c < child.getNbOcc(); c++)
        {
          NodeMatchSSV cpy = child.getCopy(c);
          it.add(cpy);
          cpy.setParent(root);
          child.copyTree(cpy);
        }
      }
      String nodeName = MatchSSVDef.buildName(root, "/");
      if (Console.DEBUG)
        Console.printTlsi("post name : " + nodeName);
      List<MatchSSV> lstmc = root.getLstSSV();
      if (lstmc != null && lstmc.size() > 0)
      {
        // Example with two targets: totalOcc 1, 2, 3 and 4 select targets 0, 1, 0 and 1 with
        // occurrence numbers 0, 0, 1 and 1. Successive occurrences therefore alternate between the
        // targets before moving to the next group occurrence.
        int totalOcc = root.buildPathOcc();
        // index
        int indexMc = (totalOcc -1) % lstmc.size();
        // round remainder
        MatchSSV mc = lstmc.get(indexMc);
        mc.setNumOcc((totalOcc -1) / lstmc.size()); // num Occ

        mc.setCtx(root.getDefautID(), root.getFormaterID());
        mapTlsiToSSV.put(nodeName, mc);
      }

      // The recursion also covers the inserted copies, so their own children are expanded and
      // registered.
      for (NodeMatchSSV child : root.getChildren())
      {
        postDFS(child);
      }
    }

    /**
     * Rows must come in depth-first order with levels. Each row with a positive occurrence count
     * is attached under the last node one level up, rows with a count of zero are skipped, and the
     * first attached row is returned as the root.
     */
    public NodeMatchSSV buildMapDFS2(NodeMatchSSV prev, int posReponse)
    {

      if (posReponse >= lstSSVDef.size())
        return null;

      NodeMatchSSV node;
      NodeMatchSSV root = null;

      for (; posReponse < lstSSVDef.size(); posReponse++)
      {
        MatchSSVDef rep = lstSSVDef.get(posReponse);
        node = rep.getNodeAdr();

        // prev est le parent de node si node.getlevel -1 == prev.getlevel
        // prev est le noeud le plus haut dans la branche sinon

        NodeMatchSSV parent = null; // parent ou dernier niveau

        int nbOcc = node.getNbOcc();
        int treeLevel = node.getLevel() - 1;

        if (nbOcc > 0)
        {
          if (prev != null)
          {
            if (treeLevel == prev.getLevel())
              // parent immediat
              parent = prev;
            else
              // parent lointain
              parent = prev.getAncestor(treeLevel);
          }
          {
            NodeMatchSSV cpy = node;
            int c = 0;
            if (parent != null)
            {
              parent.addChildren(cpy);
              cpy.setParent(parent);
            }
            // These names are only printed in debug mode; c stays 0, so no suffix is added.
            String nodeName = MatchSSVDef.buildName(cpy, "/");
            String fullName = getNameOcc(c, nodeName);

            String parentName = getNameParent(fullName, "/");
            if (Console.DEBUG)
              Console.printTlsi("name : " + fullName + ", parent Name :" + parentName);
            prev = cpy;
            if (root == null)
              root = cpy;
          }
        }

      }
      return root;
    }

    /**
     * Recursive variant that makes nbOcc copies of each node and registers copy c under its name
     * with suffix c, using target c modulo the target count. It then recurses into the next row
     * for every copy.
     */
    public void buildMapDFS(NodeMatchSSV prev, int posReponse)
    {
      if (posReponse >= lstSSVDef.size())
        return;
      MatchSSVDef rep = lstSSVDef.get(posReponse);
      NodeMatchSSV node = rep.getNodeAdr();
      int nbOcc = node.getNbOcc();

      NodeMatchSSV parent = null; // parent ou dernier niveau
      if (prev != null)
      {
        int treeLevel = node.getLevel() - 1;
        if (treeLevel == prev.getLevel())
          // parent immediat
          parent = prev;
        else
          // parent lointain
          parent = prev.getAncestor(treeLevel);
      }

      for (int c = 0; c < nbOcc; c++)
      {
        NodeMatchSSV cpy = node.getCopy(c);
        if (parent != null)
        {
          parent.addChildren(cpy);
          cpy.setParent(parent);
        }
        String nodeName = MatchSSVDef.buildName(cpy, "/");
        String fullName = getNameOcc(c, nodeName);

        String parentName = getNameParent(fullName, "/");
        if (Console.DEBUG)
          Console.printTlsi("name : " + fullName + ", parent Name :" + parentName);

        List<MatchSSV> lstmc = cpy.getLstSSV();
        if (lstmc != null && lstmc.size() > 0)
        {
          int indexMc = c % lstmc.size();
          MatchSSV mc = lstmc.get(indexMc);
          mapTlsiToSSV.put(fullName, mc);
        }
        buildMapDFS(cpy, posReponse + 1);
      }

    }
  }

  public String getNameParent(String name, String sep)
  {
    // Example: "//A/B" gives "//A", while "//A" gives "//" because the separator sits at index 1.
    int idxsep = name.lastIndexOf('/');
    if (idxsep > 2)
      return name.substring(0, idxsep);
    else
      return name.substring(0, idxsep + 1);

  }

  public String getNameOcc(int count, String nodeName)
  {
    // Occurrence 0 keeps the bare name; occurrence 2 of "B" gives "B2".
    if (count > 0)
      nodeName += count;
    return nodeName;
  }

  public SSVTree.MatchNode createSSVElement(SSVTree.MatchNode noderef, String nodeName,
      String nodeValue) throws ExceptionMelmevan
  {
    // The first element with this name gets count 1 and no suffix, and the second gets suffix 1.
    int count = mapCount.increment(nodeName, 1);

    String name = getNameOcc(count - 1, nodeName);
    if (Console.DEBUG) Console.printTlsi("occ name "+name);

    MatchSSV mc = mapTlsiToSSV.get(name);

    // Null when the path has no mapping; visit may then record the path as unknown.
    if (mc == null)
      return null;

    GroupData gd = findGroupOcc(mc);

    if (mapFormater != null)
      try
      {
        // On a conversion error the raw text is kept.
        nodeValue = mapFormater.conversionFromXMLString(nodeValue, mc.getFormater(),
            mc.getDefault());
      }
      catch (ExceptionMelmevan e1)
      {
        e1.printStackTrace();
      }
      MatchUtil.setValue(gd, mc, nodeValue);
      return new MatchNode(mc, gd);
  }

  public List<String> getLstUnknown()
  {
    return lstUnknown;
  }

  /**
   *  trouver le groupData en fonction du nom (ou nb du groupe) et de l'occurrence 
   *
   * @param mc
   */
  public GroupData findGroupOcc(MatchSSV mc) throws ExceptionMelmevan
  {
    GroupData gdout=null;
    int  nbOcc =0;
    // Groups match by name or by block number. nbOcc counts only the matching groups, so the one
    // at position numOcc among them is returned.
    int numGroup = idefbloc.getBlock(mc.getNumGroupe());
    for (GroupData gd :  lstOut)
      if ((gd.getGroupName().equals(mc.getNumGroupe()) || (gd.getGroup()==numGroup)) && (nbOcc++ == mc.getNumOcc()))
        return gd;
    
    gdout = idefbloc.createGroupData(numGroup);    
    
    // insertion triée
    ListIterator<GroupData> it = lstOut.listIterator();
    // Inserts before the first group with a higher number and after any with the same number, so
    // adding 3 to [1,3,5] gives [1,3,3,5].
    while (it.hasNext())
      if (it.next().getGroup()>numGroup)
      {
        it.previous();
        it.add(gdout);
        return gdout;
      }
    lstOut.add(gdout);
    return gdout;
    
  }

  public void visit(Node node)
  {

    if (node instanceof Element)
    {

      String name = NodeUtil.getFullName(node, "/",rootElement);
      String countName = getCountName(name);
      // Reads the value of the first child only; when that child is an element, its DOM node value
      // is null.
      String value = node.getFirstChild() == null ? "" : node.getFirstChild().getNodeValue();
      SSVTree.MatchNode n;
      try
      {
        n = createSSVElement(null,countName, value);
        // A missing mapping counts as unknown only for elements with no child node.
        if (n==null)
          if (!NodeUtil.hasChildNode(node))
            lstUnknown.add(name);
      }
      catch (ExceptionMelmevan e)
      {
        e.printStackTrace();
        lstUnknown.add(name);
      }
    }

  }

  public String getCountName(String fullname)
  {
    int count;
    // Drops the two leading characters, then rebuilds every ancestor segment with the suffix for
    // its current count. For example, if "//A" has been counted twice and "//A1/B" once, "//A/B/C"
    // becomes "//A1/B/C". Ancestors must therefore be counted before their descendants are
    // visited.
    String[] split = fullname.substring(2).split("/");
    StringBuilder sb = new StringBuilder("//");
    int p=0;
    for (p=0; p<split.length-1; p++)
    {
      count = mapCount.get(sb.toString()+split[p]);
      sb.append(getNameOcc(count-1,split[p])).append("/");
    }
    if (split.length>0)
      sb.append(split[p]);
    return sb.toString();
  }

  public ListGroupData getListGroupData()
  {
    // Copies the group references into a new list, in lstOut's order.
    ListGroupData lstgd = new ListGroupData();
    lstgd.addAll(lstOut);
    return lstgd;
  }

  public void setRoot(Node startElement)
  {
    this.rootElement = startElement;
  }

  public void setFormater(MapFormaterID mapFormater)
  {
    this.mapFormater  = mapFormater;
  }

}
