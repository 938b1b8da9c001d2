package com.obnenex.view.tree;

import com.obnenex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One node of the tree: its id, its parent's id, and the data it shows (name), with its place in
 * the tree (level, parent, children) and whether its children are shown.
 */
public class Node {

  private int id;
  private int pId;
  private Object name;
  private int level;
  private boolean isExpand = false;
  private int icon = -1;
  private Node parent;
  private List<Node> children = new ArrayList<Node>();

  public Node(int id, int pId, Object name) {
    this.id = id;
    this.pId = pId;
    this.name = name;
  }

  public int getId() {
    return id;
  }

  public int getpId() {
    return pId;
  }

  /**
   * The data object the node was built from (for the department trees, a DeptBean).
   */
  public Object getName() {
    return name;
  }

  /**
   * The expand or collapse arrow's drawable, or -1 for a leaf.
   */
  public int getIcon() {
    return icon;
  }

  public Node getParent() {
    return parent;
  }

  public void setParent(Node parent) {
    this.parent = parent;
  }

  public List<Node> getChildren() {
    return children;
  }

  public boolean isRoot() {
    return parent == null;
  }

  public boolean isLeaf() {
    return children.isEmpty();
  }

  /**
   * Depth in the tree, 0 for a root.
   */
  public int getLevel() {
    return parent == null ? 0 : parent.getLevel() + 1;
  }

  public boolean isExpand() {
    return isExpand;
  }

  /**
   * Collapsing a node collapses its whole subtree.
   */
  public void setExpand(boolean isExpand) {
    this.isExpand = isExpand;
    if (!isExpand) {
      for (Node node : children) {
        node.setExpand(false);
      }
    }
    updateIcon();
  }

  /**
   * A node is shown when every ancestor is expanded.
   */
  public boolean isParentExpand() {
    return parent == null || (parent.isExpand() && parent.isParentExpand());
  }

  void updateIcon() {
    if (isLeaf()) {
      icon = -1;
    } else {
      icon = isExpand ? R.drawable.icon_tree_down : R.drawable.icon_tree_up;
    }
  }
}
