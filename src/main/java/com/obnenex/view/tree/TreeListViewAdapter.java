package com.obnenex.view.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Adapter of a tree shown in a ListView. Each data object becomes a Node through its fields, read
 * in declaration order: the first int field is the node's id, the second its parent's id (a parent
 * id matching no node makes a root), and the first other field is the node's data (getName).
 * Nodes above defaultExpandLevel start expanded; tapping a node expands or collapses it, and then
 * the OnTreeNodeClickListener is told.
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

  public interface OnTreeNodeClickListener {
    void onClick(Node node, int position);
  }

  protected Context mContext;
  protected LayoutInflater mInflater;
  // Every node, in tree order.
  protected List<Node> mAllNodes;
  // The nodes shown: those whose ancestors are all expanded.
  protected List<Node> mNodes;
  private OnTreeNodeClickListener onTreeNodeClickListener;

  public TreeListViewAdapter(final ListView mTree, Context context, List<T> datas,
      int defaultExpandLevel) throws IllegalArgumentException, IllegalAccessException {
    mContext = context;
    mInflater = LayoutInflater.from(context);
    mAllNodes = getSortedNodes(datas, defaultExpandLevel);
    mNodes = filterVisibleNodes(mAllNodes);

    mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header and footer rows of the list are not nodes.
        int index = position - mTree.getHeaderViewsCount();
        if (index < 0 || index >= mNodes.size()) {
          return;
        }
        Node node = mNodes.get(index);
        expandOrCollapse(index);
        if (onTreeNodeClickListener != null) {
          onTreeNodeClickListener.onClick(node, index);
        }
      }
    });
  }

  public void setOnTreeNodeClickListener(OnTreeNodeClickListener onTreeNodeClickListener) {
    this.onTreeNodeClickListener = onTreeNodeClickListener;
  }

  /**
   * Flips the expanded state of the shown node at position, if it has children.
   */
  public void expandOrCollapse(int position) {
    Node node = mNodes.get(position);
    if (!node.isLeaf()) {
      node.setExpand(!node.isExpand());
      mNodes = filterVisibleNodes(mAllNodes);
      notifyDataSetChanged();
    }
  }

  @Override
  public int getCount() {
    return mNodes.size();
  }

  @Override
  public Object getItem(int position) {
    return mNodes.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Node node = mNodes.get(position);
    convertView = getConvertView(node, position, convertView, parent);
    // Each level is indented by 20dp.
    int indent = (int) (mContext.getResources().getDisplayMetrics().density * 20);
    convertView.setPadding(node.getLevel() * indent, convertView.getPaddingTop(),
        convertView.getPaddingRight(), convertView.getPaddingBottom());
    return convertView;
  }

  public abstract View getConvertView(Node node, int position, View convertView, ViewGroup parent);

  private static <T> List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
      throws IllegalArgumentException, IllegalAccessException {
    List<Node> nodes = convertDatasToNodes(datas);
    List<Node> result = new ArrayList<Node>();
    for (Node node : nodes) {
      if (node.isRoot()) {
        addNode(result, node, defaultExpandLevel);
      }
    }
    return result;
  }

  private static void addNode(List<Node> result, Node node, int defaultExpandLevel) {
    result.add(node);
    node.setExpand(defaultExpandLevel > node.getLevel());
    for (Node child : node.getChildren()) {
      addNode(result, child, defaultExpandLevel);
    }
    node.updateIcon();
  }

  private static <T> List<Node> convertDatasToNodes(List<T> datas)
      throws IllegalArgumentException, IllegalAccessException {
    List<Node> nodes = new ArrayList<Node>();
    for (T t : datas) {
      Integer id = null;
      Integer pId = null;
      Object name = null;
      boolean nameFound = false;
      for (Field field : t.getClass().getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
          continue;
        }
        field.setAccessible(true);
        Class<?> type = field.getType();
        if (type == int.class || type == Integer.class) {
          if (id == null) {
            id = (Integer) field.get(t);
            continue;
          } else if (pId == null) {
            pId = (Integer) field.get(t);
            continue;
          }
        }
        if (!nameFound) {
          name = field.get(t);
          nameFound = true;
        }
      }
      if (id == null || pId == null) {
        throw new IllegalArgumentException(t.getClass().getName()
            + " needs an int id and an int parent id field");
      }
      nodes.add(new Node(id, pId, name));
    }
    // Links each node to its parent, by the parent id.
    for (Node n : nodes) {
      for (Node m : nodes) {
        if (m != n && m.getpId() == n.getId()) {
          n.getChildren().add(m);
          m.setParent(n);
        }
      }
    }
    return nodes;
  }

  private static List<Node> filterVisibleNodes(List<Node> nodes) {
    List<Node> result = new ArrayList<Node>();
    for (Node node : nodes) {
      if (node.isRoot() || node.isParentExpand()) {
        node.updateIcon();
        result.add(node);
      }
    }
    return result;
  }
}
