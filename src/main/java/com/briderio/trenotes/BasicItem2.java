/*
 * Tree node holding a name, icon, level, parent link and an ordered list of child items. add and
 * insert set the child's parent and make its level one more than this node's; add, insert and the
 * remove methods then call the updateStatus hook and re-sort ancestors that sort by progress, and
 * add and insert also re-sort this node's own children. The node also counts how far its direct
 * children have progressed and builds backslash-joined paths of names or IDs up to the root.
 */
package com.briderio.trenotes;

import java.util.ArrayList;
import java.util.Collections;

public class BasicItem2 {
  public static final int NAMEMAXLENGTH = 128;
  
  public static final int STATUSNONE = 0;
  public static final int STATUSCHECKBOX = 1;
  public static final int STATUSPROGRESS = 2;

  public long itemID;
  protected String name;
  public int iconID;
  protected int level;
  protected ArrayList<StdItem2> children;

  public boolean deleted;
  public boolean expanded;
  public boolean displayExpanded;

  public boolean sortAscending;
  /**
   * Sort key handed to StdItem2Comparator; ancestors using key 3 are re-sorted whenever a
   * descendant's children change.
   */
  public int childrenSort;

  public BasicItem2 parent;
  
  public static final int DEFAULTICON = 826;
  public static final int ROOTICON = 0;

  public BasicItem2() {
    super();
    
    this.itemID = -1;
    iconID = DEFAULTICON;
    level = 0;
    children = null;
    deleted = false;
    expanded = false;
    displayExpanded = false;
    sortAscending = true;
    // 15 means the children are not sorted
    childrenSort = 15;
    parent = null;
    
    // Replaces the null set above, so children is never null after construction and hasChildren,
    // add and the loops can use it directly.
    this.children = new ArrayList<StdItem2>();
  }
  
  public BasicItem2(int iID, String inName) {
    super();
    
    this.itemID = -1;
    iconID = DEFAULTICON;
    level = 0;
    children = null;
    deleted = false;
    expanded = false;
    displayExpanded = false;
    sortAscending = true;
    childrenSort = 15;
    parent = null;

    // setName turns a null name into an empty string.
    setName(inName);
    // The given icon replaces DEFAULTICON.
    iconID = iID;

    this.children = new ArrayList<StdItem2>();
  }
 
  public String getName() {
    return name;
  }
  
  public void setName(String inName) {
    if(inName == null)
      inName = "";
    name = inName;
  }
  
  public int getLevel() {
    return level;
  }

  /**
   * Pushes levels down the whole subtree, e.g. setLevel(2) gives children level 3 and
   * grandchildren level 4.
   */
  public void setLevel(int level) {
    this.level = level;
    for(StdItem2 aItem : children) {
      aItem.setLevel(level + 1);
    }
  }

  public ArrayList<StdItem2> getChildren() {
    return children;
  }
  
  public boolean hasChildren() {
    return !children.isEmpty();
  }
  
  /**
   * The child is appended and then sorted, so with any key other than 15 it may not end up last.
   */
  public void add(StdItem2 aItem) {
      aItem.parent = this;
      aItem.level = level + 1;
      children.add(aItem);

      updateStatus();
      sortChildren();
      updateParentProgressSort();
    }

  /**
   * idx may equal the child count, which appends; the sort that follows can still move the item.
   */
  public void insert(int idx, StdItem2 aItem) {
    if (idx < 0 || idx > children.size()) {
      throw new IndexOutOfBoundsException("Invalid child index");
    }

    aItem.parent = this;
    aItem.level = level + 1;
    children.add(idx, aItem);

    updateStatus();
    sortChildren();
    updateParentProgressSort();
  }

  public int indexOf(StdItem2 aItem) {
      return children.indexOf(aItem);
    }

  /**
   * Removal keeps the order of the rest, so only ancestors are re-sorted; a bad index throws from
   * ArrayList.
   */
  public void removeAt(int childIndex) {
      children.get(childIndex).parent = null;
      children.remove(childIndex);

      updateStatus();
      updateParentProgressSort();
    }

  public void remove(StdItem2 aItem) {
      aItem.parent = null;
      children.remove(aItem);
      
      updateStatus();
      updateParentProgressSort();
    }

  /**
   * Hook run after every change to the children; does nothing at this level.
   */
  public void updateStatus() {
    // do nothing
  }

  public void sortChildren() {
    if (childrenSort != 15) {
      Collections.sort(children, new StdItem2Comparator(childrenSort, sortAscending));
    }
  }

  /**
   * Starts at the parent, not this node, and stops at the first ancestor not sorting by progress,
   * so a key-3 grandparent above a parent with another key is not re-sorted.
   */
  public void updateParentProgressSort() {
    // Re-sort the ancestors that sort their children by progress (3)
    BasicItem2 aNode = parent;
    while(aNode != null) {
      if(aNode.childrenSort==3)
        Collections.sort(aNode.children, new StdItem2Comparator( aNode.childrenSort, aNode.sortAscending));
      else
        break;
      aNode = aNode.parent;
    }
  }

  /**
   * Children are dropped without re-sorting anything; the status hook still runs.
   */
  public void clear() {
    children.clear();
    
    updateStatus();
  }
  
  /**
   * Marks the whole subtree as deleted but leaves it attached to its parent.
   */
  public void delete() {
    deleted = true;
    for(StdItem2 aItem : children) {
      aItem.delete();
    }
  }
  
  /**
   * Counts only direct children by progress: 0 is not started, 100 is done, anything else is in
   * progress, e.g. 0, 40 and 100 give one of each.
   */
  public BranchStats calculateStatistics() {
    BranchStats bs = new BranchStats();
    for(StdItem2 aItem : children) {
      int progress = aItem.getProgress();
      if(progress == 0) {
        bs.setCountNotStarted(bs.getCountNotStarted() + 1);
      }
      else if(progress == 100) {
        bs.setCountDone(bs.getCountDone() + 1);
      }
      else {
        bs.setCountInProgress(bs.getCountInProgress() + 1);
      }
    }
    return bs;
  }


  /**
   * Recurses to the root, e.g. root "Home" with child "Work" gives "Home\Work".
   */
  public String getFullPath() {
    if (parent != null) {
      return String.format("%s\\%s", parent.getFullPath(), name);
    }
    return name;
  }

  /**
   * Like getFullPath but with item IDs, which tells apart items with the same name, e.g.
   * "1\12\40".
   */
  public String getFullUniquePath() {
    if (parent != null) {
      return String.format("%s\\%s", parent.getFullUniquePath(), Long.toString(itemID));
    }
    return Long.toString(itemID);
  }
  
}
