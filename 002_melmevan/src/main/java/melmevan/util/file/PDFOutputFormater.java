/*
 * Adds a /ViewerPreferences dictionary to the catalog of a PDF by splicing bytes rather than
 * rebuilding the document. open loads the file into source, and parseTrailer scans backwards for
 * startxref, follows its offset to a classic xref table, tokenizes it into a tree of PDFNode
 * objects and records the offsets of in-use entries. updatePreferences then tokenizes those
 * objects from the last entry backwards until a walk finds a /Catalog option, builds dest with the
 * new entry placed after that token, shifts later xref offsets and rewrites the startxref value.
 * searchNextNode is the one tokenizer: each call reads a whitespace run, one whitespace-delimited
 * token, or a fixed group of them for object headers and xref lines, and the nextType field steers
 * how it groups xref entries. The calls must run in the order open, parseTrailer,
 * updatePreferences, write, since each reads fields the previous one set.
 */
package melmevan.util.file;

import melmevan.core.property.MyProperties;
import melmevan.exception.ExceptionMelmevan;
import melmevan.exception.FileException;
import melmevan.exception.FormatageException;
import melmevan.util.ByteArray;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class PDFOutputFormater
{
	private static final String ERREUR_LECTURE_PDF = "Erreur lecture PDF:";
	/**
	 * Bit flags for updatePreferences; they are combined with | and tested with &, so 1, 2 and 4
	 * can be mixed freely.
	 */
	public static int PREF_FITWINDOW = 1;
	public static int PREF_HIDEMENUBAR = 2;
	public static int PREF_HIDEUI = 4;
	
	ByteArray bin;
	/**
	 * Whole input file as loaded by open; every offset held in PDFNode.pos before re-layout refers
	 * to this buffer.
	 */
	ByteArray source;
	/**
	 * Output bytes, built only when updatePreferences finds a catalog; while null, write saves
	 * source unchanged.
	 */
	ByteArray dest;
	int viewerPreferences;
	/**
	 * The "startxref" token node, whose children are the following whitespace and the offset
	 * value.
	 */
	PDFNode startXRef;
	/**
	 * The number after startxref; its pos and length mark the bytes replaced by the shifted
	 * offset.
	 */
	PDFNode xrefValue;
	/**
	 * Root of the parsed xref table: the "xref" token, its sections and entries, ending with the
	 * "trailer" keyword node.
	 */
	PDFNode xrefTable;
	/**
	 * Byte offsets of xref entries marked "n", in table order; set by parse and read by
	 * updatePreferences.
	 */
	List<Integer> lstObjectIndex;
	/**
	 * Hint read by searchNextNode: only PDF_XREF_OBJET changes its result, and it is cleared once
	 * one entry is built.
	 */
	PDF_NODE_TYPE nextType = null;

	public void open(String filename) throws ExceptionMelmevan
	{
		source = FileTool.load(filename);
	}
	
	/**
	 * Returns the bytes of the half-open range [beg, end) as text.
	 */
	private String getLineString(ByteArray bt, int beg, int end)
	{
		return bt.getNewByteArray(beg,end-beg).convertToString();
	}
	
	private void writeBytes(ByteArray bt, ByteArray src, int beg, int end)
	{
		bt.append(src.getBytes(beg,end-beg));
	}

	class PDFAMetadata
	{
		
	}

	public void parseTrailer() throws FileException, FormatageException
	{
		// Scans backwards one token at a time, skipping CR/LF/space runs, until a token equals
		// "startxref".
		int pos = source.length()-1;
		int endline = pos;
		int begline = endline;
		int p = pos;
		while (p>0)
		{
			
			// After these two loops begline is the token's first byte and endline the whitespace
			// byte just after it, so the token is [begline, endline).
			while (p>=0 && (source.getByte(p)==0x0A || source.getByte(p)==0x0D || source.getByte(p)==0x20))
			{
				endline = p--;
			}
			while (p>=0 && source.getByte(p)!=0x0A && source.getByte(p)!=0x0D && source.getByte(p)!=0x20)
			{
				begline = p--;
			}
			if (begline<endline)
			{
				String s = getLineString(source, begline,endline);
				if (s.equals("startxref"))
				{
					// parse appends the whitespace and the offset number as children, so the
					// node's length grows past the keyword.
					startXRef = new PDFNode(PDF_NODE_TYPE.PDF_STARTXREF,null,begline);
					startXRef.setNodeValue(source,begline,endline);
					startXRef.parse(source);
					break;
				}
			}
		}
		if (startXRef == null) throw new FormatageException(ERREUR_LECTURE_PDF+"startxref not found",null,null);
		// The first child is the whitespace run, so the first PDF_VALUE child is the offset
		// number.
		xrefValue = startXRef.searchType(PDF_NODE_TYPE.PDF_VALUE,1);
		if (xrefValue == null) throw new FormatageException(ERREUR_LECTURE_PDF+"xref value not found",null,null);

		int xrefpos = xrefValue.intValue(); 
		// An offset of 0, a negative one or one past the end of the buffer is rejected before any
		// read at it.
		if (xrefpos>0 && xrefpos<=source.length())
		{
			xrefTable = searchNextNode(null, source, xrefpos);
			// A cross-reference stream (an object in place of the xref keyword) is not read.
			if (xrefTable.type != PDF_NODE_TYPE.PDF_XREF) throw new FormatageException(ERREUR_LECTURE_PDF+"xref table not found",null,null);
			xrefTable.parse(source);
		}
		else
		{
			throw new FormatageException(ERREUR_LECTURE_PDF+"invalid xref count",null,null);
		}
	}
	
	
	/**
	 * Reads the token at pos and attaches it to parent; callers pass parent.pos + parent.length,
	 * which is the first unread byte because every value added under a node lengthens all its
	 * ancestors. Past the end of the buffer, with nothing read, it throws.
	 */
	private PDFNode searchNextNode(PDFNode parent, ByteArray bt, int pos) throws FormatageException
	{
		int endNode = pos;
		int begNode = endNode;
		// A run of CR, LF and space bytes becomes one PDF_SPACE_EOL node, so " \r\n" is read as a
		// single node.
		while (pos>=0 && pos<source.length() && (source.getByte(pos)==0x0A || source.getByte(pos)==0x0D || source.getByte(pos)==0x20))
		{
			endNode = ++pos;
		}
		if (begNode<endNode)
		{
			PDFNode spaceeol = new PDFNode(PDF_NODE_TYPE.PDF_SPACE_EOL, parent,begNode);
			spaceeol.setNodeValue(bt,begNode,endNode);
			return spaceeol;
		}
		while (pos>=0 && pos<source.length() && source.getByte(pos)!=0x0A && source.getByte(pos)!=0x0D && source.getByte(pos)!=0x20)
		{
			endNode = ++pos;
		}
		if (begNode<endNode)
		{
			PDF_NODE_TYPE type = PDF_NODE_TYPE.PDF_VALUE;
			
			String s = getLineString(bt,begNode,endNode);
			if (s.equals("endobj"))
			{
				type = PDF_NODE_TYPE.PDF_END_OBJECT;
			}
			else if (s.equals("<<"))
			{
				type = PDF_NODE_TYPE.PDF_BEG_DICO;
			}
			else if (s.equals(">>"))
			{
				type = PDF_NODE_TYPE.PDF_END_DICO;
			}
			else if (s.startsWith("/"))
			{
				type = PDF_NODE_TYPE.PDF_OPTION;
			}
			else if (s.equals("xref"))
			{
				type = PDF_NODE_TYPE.PDF_XREF;
			}
			else if (s.equals("trailer"))
			{
				type = PDF_NODE_TYPE.PDF_TRAILER;
			}
			// Plain values under a container are grouped by line: an object header, an xref
			// section line or an xref entry.
			if (parent != null && type == PDF_NODE_TYPE.PDF_VALUE)
			{
				// Object
				if (parent.type == PDF_NODE_TYPE.PDF_OBJECT)
				{
					// Only the first token of an object starts a header; with children already
					// present a number falls through as a plain value.
					if (parent.lstChildren.isEmpty())
					{
						PDFNode node = new PDFNode(PDF_NODE_TYPE.PDF_OBJECT_HEADER,parent,begNode);
						node.setEmptyValue();
						PDFNode num = new PDFNode(type,node,begNode);
						num.setNodeValue(bt,begNode,endNode);
						// "12 0 obj\n" gives children 12, " ", 0, " ", obj and "\n"; each read
						// starts where the previous child ended.
						PDFNode space = searchNextNode(node, bt , num.pos+num.length);
						PDFNode gen = searchNextNode(node, bt , space.pos+space.length);
						PDFNode space2 = searchNextNode(node, bt , gen.pos+gen.length);
						PDFNode obj = searchNextNode(node, bt , space2.pos+space2.length);
						searchNextNode(node, bt , obj.pos+obj.length);
						return node;
					}
				}
				else
				{
					// XREF
					if (parent.type == PDF_NODE_TYPE.PDF_XREF)
					{
						// A section line such as "0 6\n" gives children 0, " ", 6 and "\n"; its
						// second value is the entry count.
						PDFNode node = new PDFNode(PDF_NODE_TYPE.PDF_XREF_SECTION,parent,begNode);
						node.setEmptyValue();
						PDFNode start = new PDFNode(type,node,begNode);
						start.setNodeValue(bt,begNode,endNode);
						PDFNode space = searchNextNode(node, bt , start.pos+start.length);
						PDFNode nbobject = searchNextNode(node, bt , space.pos+space.length);
						searchNextNode(node, bt , nbobject.pos+nbobject.length);
						return node;
					}
					else if (parent.type == PDF_NODE_TYPE.PDF_XREF_SECTION && nextType==PDF_NODE_TYPE.PDF_XREF_OBJET)
					{
						PDFNode node = new PDFNode(nextType, parent, begNode);
						// Cleared at once so the recursive reads of this entry's own tokens come
						// back as plain values.
						nextType = null;
						node.setEmptyValue();
						PDFNode start = new PDFNode(type,node,begNode);
						start.setNodeValue(bt,begNode,endNode);
						// An entry "0000000017 00000 n \n" gives offset, space, generation, space,
						// the in-use letter, and the trailing whitespace run.
						PDFNode space = searchNextNode(node, bt , start.pos+start.length);
						PDFNode gen = searchNextNode(node, bt , space.pos+space.length);
						PDFNode space2 = searchNextNode(node, bt , gen.pos+gen.length);
						PDFNode use = searchNextNode(node, bt , space2.pos+space2.length);
						searchNextNode(node, bt , use.pos+use.length);
						return node;
					}
				}
			}
			// Autres
			PDFNode node = new PDFNode(type,parent,begNode);
			node.setNodeValue(bt,begNode,endNode);
			return node;
		}
		
		throw new FormatageException(ERREUR_LECTURE_PDF+"end of file",null,null);
	}

	private void _print(String s)
	{
		if (MyProperties.getPropertyDebug())
		{
			System.out.println(s);
		}
	}
	
	/**
	 * One token or group of tokens in a tree that mirrors the byte layout: a node's value is
	 * followed in the file by its children in list order.
	 */
	class PDFNode
	{
		PDF_NODE_TYPE type;
		int pos;
		/**
		 * Length of this node's value plus all its descendants' values, kept up to date by
		 * setNodeValue.
		 */
		int length;
		byte[] value;
		List<PDFNode> lstChildren = new ArrayList<PDFNode>();
		PDFNode parent;

		public PDFNode(PDF_NODE_TYPE type, PDFNode parent, int pos)
		{
			super();
			this.type = type;
			this.pos = pos;
			this.parent = parent;
			if (parent!=null)
			{
				parent.lstChildren.add(this);
			}
		}
		
		/**
		 * Copies [beg, end) and adds its length to every ancestor; calling it twice on one node
		 * would count the bytes twice in the ancestors.
		 */
		public void setNodeValue(ByteArray source, int beg, int end)
		{
			this.value = source.getBytes(beg,end-beg);
			this.length = this.value.length;
			PDFNode p = parent;
			_print("Pos:"+pos+",Type:"+type.name()+",value:"+getLineString(source, beg, end)+",parentType:"+(parent==null?"":parent.type.name()));
			while (p!=null)
			{
				p.length+=length;
				p=p.parent;
			}
		}

		/**
		 * Container nodes get an empty array rather than null so updatePos and write can read
		 * value.length and append it.
		 */
		public void setEmptyValue()
		{
			this.value = new byte[0];
			this.length = 0;
			_print("Pos:"+pos+",Type:"+type.name()+",value:"+",parentType:"+(parent==null?"":parent.type.name()));
		}
		
		/**
		 * Following sibling, or null for the last child; the node must have a parent.
		 */
		public PDFNode nextNode()
		{
			List<PDFNode> sibling = parent.lstChildren;
			int pos = sibling.indexOf(this);
			if (pos >= sibling.size()-1)
			{
				return null;
			}
			return sibling.get(pos+1);
		}
		
		public void removeNode(PDFNode child)
		{
			lstChildren.remove(child);
			int countOld = child.length;
			PDFNode parent = this.parent;
			while (parent != null)
			{
				parent.length -= countOld;
				parent = parent.parent;
			}
			PDFNode root = getRoot();
			root.updatePos(root.pos);
		}
		/**
		 * Places child right after prev; if prev is not a child (index -1) the child goes first,
		 * or is appended when the list is empty. Positions are then re-laid out from the root.
		 */
		public void insert(PDFNode child, PDFNode prev)
		{
			int bef = this.lstChildren.indexOf(prev);
			List<PDFNode> newList = new ArrayList<PDFNode>();
			if (bef == lstChildren.size()-1)
			{
				lstChildren.add(child); 
			}
			else
			{
				newList.addAll(lstChildren.subList(0, bef+1));
				newList.add(child);
				newList.addAll(lstChildren.subList(bef+1, lstChildren.size()));
				lstChildren = newList;
			}
			child.parent = this;
			PDFNode root = getRoot();
			root.updatePos(root.pos);
		}

		public PDFNode getRoot()
		{
			PDFNode root = this;
			while (root.parent!=null)
			{
				root = root.parent;
			}
			return root;
		}

		/**
		 * Pre-order layout: the node sits at nextPos, its children follow its value, and the
		 * offset after the subtree is returned; an xref node at 500 with value "xref" puts its
		 * first child at 504.
		 */
		public int updatePos(int nextPos)
		{
			this.pos = nextPos;
			nextPos+=this.value.length;
			for (PDFNode child : lstChildren)
			{
				nextPos = child.updatePos(nextPos);
			}
			return nextPos;
		}

		public int intValue()
		{
			return StringUtils.parseInteger(stringValue());
		}
		
		public String stringValue()
		{
			return new ByteArray(this.value).convertToString();
		}
		
		/**
		 * Same pre-order as updatePos, so the positions it assigned match the bytes written here.
		 */
		public void write(ByteArray bt)
		{
			bt.append(this.value);
			for (PDFNode child : lstChildren)
			{
				child.write(bt);
			}
		}

		/**
		 * count is 1-based among direct children of that type; with values "0000000017", "00000",
		 * "n", count 3 returns "n", and null comes back when there are fewer matches.
		 */
		public PDFNode searchType(PDF_NODE_TYPE searchType, int count)
		{
			PDFNode result = null;
			int c=0;
			for (PDFNode node : lstChildren)
			{
				if (searchType==node.type)
				{
					c++;
					if (c==count)
					{
						result = node;
						break;
					}
				}
			}
			return result;
		}
		/**
		 * Depth-first over all descendants, adding matches in file order; a null list is replaced
		 * by a new one.
		 */
		public List<PDFNode> searchListType(PDF_NODE_TYPE searchType, List<PDFNode> lstOut)
		{
			if (lstOut==null)
			{
				lstOut = new ArrayList<PDFNode>();
			}
			for (PDFNode node : lstChildren)
			{
				if (searchType==node.type)
				{
					lstOut.add(node);
				}
				node.searchListType(searchType, lstOut);
			}
			return lstOut;
		}

		/**
		 * Reads the children that follow this node's token; only startxref and xref nodes do any
		 * work, and 0 is always returned.
		 */
		public int parse(ByteArray source) throws FormatageException
		{
			switch (type) {
			case PDF_STARTXREF:
				PDFNode xrefValue = null;
				// The token "startxref" is followed by whitespace, so this read gives the
				// separator and the next one the offset.
				PDFOutputFormater.this.searchNextNode(this, source, pos+this.length); /* eol */
				xrefValue = PDFOutputFormater.this.searchNextNode(this, source, pos+this.length);
				if (xrefValue.type != PDF_NODE_TYPE.PDF_VALUE)
				{
					throw new FormatageException(ERREUR_LECTURE_PDF+"xref not found",null,null);
				}
				break;
			case PDF_XREF:
				PDFNode sectionOrIndex = null;
				lstObjectIndex = new ArrayList<Integer>();
				// Whitespace runs between sections are read as children and ignored; the loop ends
				// only at "trailer", and running off the end of the buffer throws from
				// searchNextNode.
				while (true)
				{
					nextType = PDF_NODE_TYPE.PDF_XREF_SECTION;
					sectionOrIndex = PDFOutputFormater.this.searchNextNode(this, source, pos+this.length);
					if (sectionOrIndex.type == PDF_NODE_TYPE.PDF_TRAILER)
					{
						break;
					}
					if (sectionOrIndex.type == PDF_NODE_TYPE.PDF_XREF_SECTION)
					{
						// Reads exactly as many entries as the section header announces; the
						// section length grows with each, which moves the next read forward.
						int nbObject = sectionOrIndex.searchType(PDF_NODE_TYPE.PDF_VALUE, 2).intValue();
						for (int n = 0; n<nbObject; n++)
						{
							PDFNode xrefObject;
							nextType = PDF_NODE_TYPE.PDF_XREF_OBJET;
							xrefObject = PDFOutputFormater.this.searchNextNode(sectionOrIndex, source, sectionOrIndex.pos+sectionOrIndex.length);
							// only entries in use ("n") point to an object
							if (xrefObject.searchType(PDF_NODE_TYPE.PDF_VALUE, 3).stringValue().equals("n"))
							{
								lstObjectIndex.add(xrefObject.searchType(PDF_NODE_TYPE.PDF_VALUE, 1).intValue());
							}
						}
					}
				}
				break;
			default:
				break;
			}
			return 0;
		}

		private int searchEndObject(ByteArray bt)
		{
			return 0;
		}

	}
	
	class PDFNodeObject extends PDFNode
	{
		int indexobj;
		public PDFNodeObject(PDFNode parent, int pos, int indexobj)
		{
			super(PDF_NODE_TYPE.PDF_OBJECT, parent, pos);
			this.indexobj = indexobj;
		}
	}
	
	enum PDF_NODE_TYPE
	{
		PDF_STARTXREF,
		PDF_XREF,
		PDF_XREF_SECTION,
		PDF_XREF_OBJET,
		PDF_OBJECT_HEADER,
		PDF_OBJECT,
		PDF_END_OBJECT,
		PDF_BEG_DICO,
		PDF_END_DICO,
		PDF_SPACE_EOL,
		PDF_TRAILER,
		PDF_OPTION,
		PDF_VALUE
	}

	/**
	 * parseTrailer must have run first, since lstObjectIndex and the xref nodes come from it.
	 * Without a /Catalog found, dest stays null and nothing changes.
	 */
	public void updatePreferences(int pref) throws FormatageException
	{
		PDFNode objectCatalog = null;
		PDFNode catalog = null;
		PDFNode preferences = null;
		// Walks entries from the last one backwards and stops at the first object whose walk meets
		// a /Catalog option.
		for (int o=lstObjectIndex.size()-1; o>=0;o--)
		{
			int offset = lstObjectIndex.get(o);
			PDFNode object = new PDFNode(PDF_NODE_TYPE.PDF_OBJECT,null,offset);
			object.setEmptyValue();
			// The object node starts empty, so this first read at the offset builds its header
			// from the object number.
			searchNextNode(object, source, offset);
			PDFNode searchNode = null;
			PDFNode parent = object;
			PDFNode dicol = null;
			do
			{
				// Each read starts after the current container's bytes, which include any nested
				// dictionaries already read.
				searchNode = searchNextNode(parent, source, parent.pos+parent.length);
				switch (searchNode.type) {
				case PDF_XREF:
				case PDF_OBJECT_HEADER:
				case PDF_END_OBJECT:
					searchNode = null;
					break;
				// Later tokens become children of this dictionary until its >> is met.
				case PDF_BEG_DICO:
					parent = searchNode;
					dicol = searchNode;
					break;
				case PDF_END_DICO:
					// A >> whose << was glued to its first key, so never recorded, leaves the
					// walk at the object.
					if (dicol != null && dicol != object)
					{
						parent = dicol.parent;
						dicol = parent;
					}
					break;
				case PDF_OPTION:
					String s = searchNode.stringValue();
					if (StringUtils.equalsInArray(s,"/Catalog"))
					{
						catalog = searchNode;
					}
					else if (StringUtils.equalsInArray(s,"/ViewerPreferences") )
					{
						preferences = searchNode;
					}
					// An /XObject option or a "stream" token ends the walk, so no stream body is
					// tokenized.
					if (StringUtils.equalsInArray(s,"/XObject"))
					{
						searchNode = null;
					}
					break;
				case PDF_VALUE:
					if (searchNode.stringValue().equals("stream"))
					{
						searchNode = null;
					}
					break;
				default:
					break;
				}
				
			} while (searchNode!=null);
			if (catalog != null)
			{
				objectCatalog = object;
				break;
			}
		}
		if (objectCatalog!=null)
		{
			// An inserted entry must be separated from the next token; a following run of "\n"
			// does not start with a space, so " " is prepended.
			PDFNode nextCatalog = catalog.nextNode();
			
			String space = "";
			if (nextCatalog==null || !nextCatalog.stringValue().startsWith(" ")) 
			{
				space = " ";
			}
		
			
			// With all flags the text is " /ViewerPreferences <</FitWindow true/HideWindowUI
			// true/HideMenubar true >> ", and its length is how far later bytes move.
			ByteArray bt = new ByteArray(space+"/ViewerPreferences <<");
			if ((pref&PREF_FITWINDOW)>0) bt.append("/FitWindow true");
			if ((pref&PREF_HIDEUI)>0) bt.append("/HideWindowUI true");
			if ((pref&PREF_HIDEMENUBAR)>0) bt.append("/HideMenubar true");
			bt.append(" >> ");
			
			dest = new ByteArray();
			
			int posOldCatalog = catalog.pos;
			int endOldCatalog = posOldCatalog + catalog.value.length;
			int posOldPreferences = preferences==null?-1:preferences.pos;
			int difXref = bt.length();
			// When an existing /ViewerPreferences entry sits before /Catalog, the copy skips its
			// name and its value, up to the next name or the end of its dictionary, and the shift
			// shrinks by their length. Otherwise the prefix up to the end of /Catalog is copied
			// unchanged.
			if (posOldPreferences>0 && posOldPreferences<posOldCatalog)
			{
				PDFNode nextPreferences = preferences.nextNode();
				while (nextPreferences!=null && nextPreferences.type!=PDF_NODE_TYPE.PDF_OPTION && nextPreferences.type!=PDF_NODE_TYPE.PDF_END_DICO)
				{
					nextPreferences = nextPreferences.nextNode();
				}
				int endOldPreferences = nextPreferences==null?posOldPreferences+preferences.length:nextPreferences.pos;
				writeBytes(dest,source,0,posOldPreferences);
				writeBytes(dest,source,endOldPreferences,endOldCatalog);
				difXref-=endOldPreferences-posOldPreferences;
			}
			else
			{
				writeBytes(dest,source,0,endOldCatalog);
			}
			dest.append(bt.getBytes());
			// Bytes after /Catalog up to the xref table are copied unchanged, now shifted by
			// difXref.
			writeBytes(dest,source,endOldCatalog,xrefTable.pos);
			ByteArray btEndXref = new ByteArray();
			// The trailer dictionary and the "startxref" keyword, between the end of the xref tree
			// and the old offset number.
			writeBytes(btEndXref,source,xrefTable.pos+xrefTable.length,xrefValue.pos);
			ByteArray btEndXrefValue = new ByteArray();
			// Everything after the old offset number, up to the end of the file.
			writeBytes(btEndXrefValue,source,xrefValue.pos+xrefValue.length,source.length());
			
			// shift the xref offsets located after the inserted preferences
			List<PDFNode> list2 = xrefTable.searchListType(PDF_NODE_TYPE.PDF_XREF_OBJET, null);
			for (PDFNode entry : list2)
			{
				PDFNode offset = entry.searchType(PDF_NODE_TYPE.PDF_VALUE, 1);
				// Only objects starting after the insertion point move; those before it keep their
				// offsets.
				if (offset.intValue()>endOldCatalog)
				{
					int offsetLength = offset.stringValue().length();
					int offsetValue = offset.intValue()+difXref;
					// Zero-padding to the old width keeps each entry's byte length, so the table's
					// length and the updatePos layout stay valid; "0000000081" with difXref 74
					// becomes "0000000155".
					String newoffset = StringUtils.lpad(String.valueOf(offsetValue),offsetLength,"0");
					ByteArray value = new ByteArray(newoffset);
					offset.value = value.getBytes();
					offset.length += 0;
				}
			}
			// The table itself moves by the same amount: a table at 5000 with difXref 74 is
			// written at 5074, and that number replaces the old startxref value.
			int offsetXref = xrefTable.pos+difXref;
			xrefTable.updatePos(offsetXref);
			ByteArray btXref = new ByteArray();
			xrefTable.write(btXref);
			dest.append(btXref);
			
			dest.append(btEndXref);
			dest.append(String.valueOf(offsetXref));
			dest.append(btEndXrefValue);
		}
	}
	
	/**
	 * Saves the modified bytes, or the loaded bytes when updatePreferences built nothing.
	 */
	public void write(String filename) throws ExceptionMelmevan
	{
		FileTool.write(filename,dest==null?source:dest);
	}

	/**
	 * Runs the whole pipeline with the default flags and overwrites the input file.
	 */
	public void pageEntiere(String filename) throws ExceptionMelmevan
	{
		open(filename);
		parseTrailer();
		updatePreferences(getDefaultPreferences());
		write(filename);
	}

	/**
	 * 1 | 2 | 4, so all three preferences are set.
	 */
	public static int getDefaultPreferences()
	{
		return PREF_FITWINDOW | PREF_HIDEMENUBAR | PREF_HIDEUI;
	}
	/**
	 * Expects the input and output paths; with fewer than two arguments it returns without doing
	 * anything.
	 */
	public static void main(String[] args) throws ExceptionMelmevan
	{
		if (args.length<2)
		{
			return;
		}
		String pdfIn = args[0];
		String pdfOut = args[1];
		PDFOutputFormater formater = new PDFOutputFormater();
		formater.open(pdfIn);
		formater.parseTrailer();
		formater.updatePreferences(PDFOutputFormater.PREF_FITWINDOW | PDFOutputFormater.PREF_HIDEMENUBAR | PDFOutputFormater.PREF_HIDEUI);
		formater.write(pdfOut);
	}

}
