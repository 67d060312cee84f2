/*
 * Builds a tree-shaped, JSON-like string from a flat list of Object[] rows in which index 0 is the
 * id, index 1 the text and index 2 the parent id. getTreeJson(list, pid) starts at a synthetic
 * root whose id is pid and whose text is empty. The recursive overload then appends one object per
 * node into the shared static buffer returnStr, finding children with getChildList's linear scan.
 * Only the synchronized entry point resets that buffer, so the recursive overload relies on being
 * reached through it.
 */
package cn.com.ixvolio.online.helper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class JsonUtil {

    public static synchronized String getTreeJson(List list, String pid) {
        returnStr = new StringBuffer();
        Object[] node = new Object[] { pid, "", pid, "" };
        getTreeJson(list, node);
        // Each node is written with a trailing comma, so ",]" is collapsed here and the final
        // comma is cut off below. With the rows in main and pid "1" the result is
        // {id:"1",text:"",children:[{id:"2",text:"b",children:[{id:"4",text:"d"}]},{id:"3",text:"c"}]}.
        String json = (returnStr + "").replaceAll(",]", "]");
        return json.substring(0, json.length() - 1);
    }

    static StringBuffer returnStr = null;

    public static void getTreeJson(List list, Object[] node) { // Object[] array

        // {"docId","title","DocCatalog","MwdType"} //{"ps001","集团","",""}
        if (hasChild(list, node)) {
            returnStr.append("{id:\"");
            returnStr.append(node[0]);
            returnStr.append("\",text:\"");
            returnStr.append(node[1]);
            returnStr.append("\",children:[");
            List li = getChildList(list, node);
            Iterator it = li.iterator();
            while (it.hasNext()) {
                Object[] n = (Object[]) it.next();
                getTreeJson(list, n);
            }
            returnStr.append("]},");

        } else {
            returnStr.append("{id:\"");
            returnStr.append(node[0]);
            returnStr.append("\",text:\"");
            returnStr.append(node[1]);
            returnStr.append("\"},");
        }
    }

    public static boolean hasChild(List list, Object[] node) {
        return getChildList(list, node).size() > 0 ? true : false;
    }

    /**
     * Rows are compared through toString, so every row needs a non-null element at index 2. Parent
     * links must not form a loop, or the recursion never ends.
     */
    public static List getChildList(List list, Object[] node) {
        List li = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object[] n = (Object[]) it.next();
            if (n[2].toString().equals(node[0].toString())) {
                li.add(n);
            }
        }
        return li;
    }

    public static void main(String[] arg) {
        List list = new ArrayList();
        Object[] o1 = new Object[] { "1", "a", "" };
        Object[] o2 = new Object[] { "2", "b", "1" };
        Object[] o3 = new Object[] { "3", "c", "1" };
        Object[] o4 = new Object[] { "4", "d", "2" };
        list.add(o1);
        list.add(o2);
        list.add(o3);
        list.add(o4);
        System.out.println(getTreeJson(list, "1"));
    }

}
