/*
 * Builds and parses identifiers of the form "Update [name] Part [n] Of [m]", and checks that a set
 * of such parts is complete. createId fills the placeholders. extract splits an identifier back
 * into an UpdateID and validates it by rebuilding it. The check methods mark each part number
 * against the total of the first entry. An instance holds the parts gathered by extract(String,
 * List) and exposes the update name of its first element.
 */
package melmevan.monitor.mail;

import melmevan.util.ObjectUtil;
import melmevan.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

public class UpdateCtrl {
	
	// 1:update 2:part 3:total
	public static final String format="Update [%1%] Part [%2%] Of [%3%]";
	
	
	public static String createId(UpdateID uid){
		return createId(uid, format);
	}
	
	
	public static String createId(UpdateID uid,String f){
		String s=f.replace("%1%", uid.update);
		s=s.replace("%2%", Integer.toString(uid.part));
		s=s.replace("%3%", Integer.toString(uid.total));
		return s;
	}
	
	public static String getUpdatePattern(){
		return new StringBuilder(".*").append(getPattern(format)).append(".*").toString();
	}
	
	/**
	 * Turns every bracketed placeholder into the regex \[.*\], so the default format becomes
	 * Update \[.*\] Part \[.*\] Of \[.*\].
	 */
	protected static String getPattern(String s){
		return s.replaceAll("(\\[)([^\\[])+(\\])", "\\\\[.*\\\\]");
	}
	
	public static String getReplyPattern(){
		return new StringBuilder(".*").append(getPattern("[%1%][%2%]")).append(".*").toString();
	}
	
	public static UpdateID extract(String id){
		return extractInternal(UpdateID.class,id,format);
	}
	
	
	/**
	 * Returns null when the class cannot be instantiated without arguments, when id does not match
	 * the pattern of f, when fewer than three pieces remain, on any exception while parsing, or
	 * when the rebuilt id is not found in the input.
	 */
	protected static <T extends UpdateID> T extractInternal(Class<T> clazz,String id,String f){
		T uid=null;
		
		try {
			uid = clazz.newInstance();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		
		if(uid!=null&&id.matches(new StringBuilder(".*").append(getPattern(f)).append(".*").toString())){
			try{
				
				// Splits on each ']' together with any '[' just before it. For "Update [update42]
				// Part [1] Of [4]" the pieces are "Update [update42", " Part [1" and " Of [4", and
				// the text after each '[' gives update42, 1 and 4.
				Pattern pattern=Pattern.compile("(\\[)*(\\])");
				
				String[] split=pattern.split(id);
				String[] names=new String[split.length];
				
				if(split.length<3){
					return null;
				}
				
				int i=0;
				
				for(String s:split){
					names[i]=s.substring(s.indexOf("[")+1);
					i++;
				}
				
				uid.update=names[0];
				uid.part=StringUtils.parseInteger(names[1]);
				uid.total=StringUtils.parseInteger(names[2]);
				
				// Requiring the rebuilt text inside id rejects inputs whose pieces, once parsed,
				// do not print back to the same identifier.
				String idx=createId(uid,f);
				
				if(id.indexOf(idx)<0){
					return null;
				}
				
				return uid;
			}catch(Exception o){
				return null;
			}
			
		}
	
		
		return null;
	}
	
	public static void main(String[] args){
		UpdateID uid=new UpdateID("update42", 1, 4);
		UpdateID uid2=UpdateCtrl.extract(createId(uid));
		System.out.println(uid2.toString());
		System.out.println(createId(uid));
		
		System.out.println(uid2.equals(uid));
	}
	
	
	public static List<String> index(List<IMessageID> lst){
		List<String> lst2=new ArrayList<String>();
		for(IMessageID uid:lst){
			if(uid.getTrait()==IMessageID.TRAIT_MESSAGE.UPDATE){
				if(!lst2.contains(uid.getID())){
					lst2.add(uid.getID());
				}
			}
		}
		
		Collections.sort(lst2);
		return lst2;
	}
	
	
	public static UpdateCtrl extract(String update,List<IMessageID> lst){
		List<UpdateID> lst2=new ArrayList<UpdateID>();
		
		for(IMessageID uid:lst){
			if(StringUtils.equals(update, uid.getID())){
				lst2.add((UpdateID)uid);
			}
		}
		
		return new UpdateCtrl(lst2);
	}
	
	
	/**
	 * True only when every entry shares the first entry's total and the parts cover 1..total.
	 * Repeated parts are allowed, an empty list gives false, and a part outside 1..total throws
	 * ArrayIndexOutOfBoundsException. Example: total 3 with parts 1 and 3 leaves mark
	 * [true,false,true], so the result is false.
	 */
	private static boolean check(List<UpdateID> lst){
		int r=-1;
		boolean[]mark=null;
		for(UpdateID uid:lst){
			if(mark==null){
				r=uid.total;
				mark=new boolean[r];
			}
			
			if(r!=uid.total){
				return false;// erreur d'intégrité
			}
			int index=uid.part-1;
			if(mark[index]){
				//part existe (doublon);
			}
			mark[index]=true;
		}
		
		if(mark==null){
			return false;
		}
		
		for(boolean val:mark){
			if(!val){
				return false;
			}
		}
		
		return true;
	}
	
	
	/**
	 * Applies the same rule, but entries of other updates are skipped first, so one mixed list can
	 * be checked per update name.
	 */
	public static boolean check(String update,List<UpdateID> lst){
		int r=-1;
		boolean[]mark=null;
		for(UpdateID uid:lst){
			
			if(!StringUtils.equals(update, uid.update))
				continue;
			
			
			if(mark==null){
				r=uid.total;
				mark=new boolean[r];
			}
			
			if(r!=uid.total){
				return false;// erreur d'intégrité
			}
			int index=uid.part-1;
			if(mark[index]){
				//part existe (doublon);
			}
			mark[index]=true;
		}
		
		if(mark==null){
			return false;
		}
		
		for(boolean val:mark){
			if(!val){
				return false;
			}
		}
		
		return true;
	}
	
	
	private final List<UpdateID> list;
	private final String id;
	
	
	/**
	 * id is the update name of whatever ObjectUtil.get returns for index 0, or null when that is
	 * null.
	 */
	private UpdateCtrl(List<UpdateID> list){
		this.list=list;
		UpdateID uid=ObjectUtil.get(0, list);
		id=uid==null?null:uid.update;
	}
	
	
	
	public boolean check(){
		return check(list);
	}

	/**
	 * @return the id
	 */
	public final String getId() {
		return id;
	}
	
	public Object readDescription(){
		return null;
	}
	
	
	public Object extractFile(){
		return null;
	}



	/**
	 * @return the list
	 */
	public List<UpdateID> getList() {
		return list;
	}

}
