/*
 * Wraps an int object-type code and turns it into a fixed Danish display label, from either an
 * instance or a bare int.
 */
package dk.beldelin.app.model.dto.search;

import java.io.Serializable;

public class ObjectType implements Serializable{
	public int type;
	
	public ObjectType(int type){
		this.type = type;
	}
	
	public String toString(){
		return ObjectType.toString(type);
	}
	
	/**
	 * Codes 1 to 7 and 12 have labels, so 5 gives "Fotoalbum"; 8 to 11, zero, negatives and any
	 * other value give an empty string.
	 */
	public static String toString(int type){
		switch (type) {
		case 1:
			return "Galleri";

		case 2:
			return "Forum";

		case 3:
			return "Marked";

		case 4:
			return "Video";

		case 5:
			return "Fotoalbum";

		case 6:
			return "Grupper";

		case 7:
			return "Statusopdateringer";
			
		case 12:
			return "Brugere";

		default:
			return "";
		}
	}
}
