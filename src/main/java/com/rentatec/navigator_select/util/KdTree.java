/*
 * Builds a two-dimensional tree over Point2 values, splitting on latitude at even depths and
 * longitude at odd depths, and finds the stored point nearest a query. buildTree sorts the given
 * list in place through ListRange views, so each subtree sorts its own slice without copying. Each
 * node links to its parent. nearest descends to the leaf where the query would go, then walks the
 * parent chain. At each node it compares distances and enters children whose split line lies
 * within the best distance so far, marking nodes visited and clearing the marks at the end.
 */
package com.rentatec.navigator_select.util;

import com.garmin.route.geo.Point2;

import java.util.AbstractList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class KdTree {

	/**
	 * Reorders the caller's list; an empty list gives null.
	 */
	public static KdNode buildTree(final AbstractList<Point2> pointList) {
		return buildSubtree(new ListRange<Point2>(pointList, 0, pointList.size()), 0);
	}

	/**
	 * One point gives a leaf; two or three points are placed straight from the sorted order.
	 * Larger slices use the middle index, e.g. 7 points put index 3 at the root, 0 to 2 on the
	 * left and 4 to 6 on the right.
	 */
	private static KdNode buildSubtree(final AbstractList<Point2> pointList, final int depth) {
		final KdNode tree;
		if (pointList.size() == 0) {
			tree = null;
		} else if (pointList.size() == 1) {
			tree = new KdNode(pointList.get(0), null, null, depth);
		} else {
			Collections.sort(pointList, depth % 2 == 0 ? latitudeComparator : longitudeComparator);
			if (pointList.size() == 2) {
				tree = new KdNode(pointList.get(1), new KdNode(pointList.get(0), null, null, depth + 1), null, depth);
			} else if (pointList.size() == 3) {
				tree = new KdNode(pointList.get(1), new KdNode(pointList.get(0), null, null, depth + 1), new KdNode(pointList.get(2), null, null, depth + 1), depth);
			} else {
				final int middle = pointList.size() / 2;
				// subList on a ListRange returns another ListRange over the same backing list, so
				// the cast holds and sorting a child slice reorders the original list.
				tree = new KdNode(pointList.get(middle), buildSubtree((AbstractList<Point2>) pointList.subList(0, middle), depth + 1), buildSubtree((AbstractList<Point2>) pointList.subList(middle + 1, pointList.size()), depth + 1), depth);
			}
		}

		return tree;
	}

	public static KdNode nearest(final KdNode node, final Point2 point) {
		// Wraps the query at depth 0 so that distance can take it as a node.
		final KdNode searchNode = new KdNode(point, null, null, 0);

		// descend to the leaf the point would be inserted at
		KdNode leaf = null;
		KdNode current = node;
		while (current != null) {
			leaf = current;
			// Compares on the current node's axis; ties go right.
			if (current.compareAlongAxis(searchNode) > 0) {
				current = current.getLeft();
			} else {
				current = current.getRight();
			}
		}

		final NearestState searchState = new NearestState();
		final List<KdNode> searchedNodes = new LinkedList<KdNode>();
		// Searches from the leaf up to the root; visited marks stop subtrees from being scanned
		// twice.
		for (KdNode currentNode = leaf; currentNode != null; currentNode = currentNode.getParent()) {
			searchNode(currentNode, searchNode, searchState, searchedNodes);
		}

		// Clearing the marks lets the next query start fresh.
		for (KdNode visitedNode : searchedNodes) {
			visitedNode.setVisited(false);
		}

		// null when the tree is empty.
		return searchState.getBest();
	}

	private static final void searchNode(final KdNode node, final KdNode searchNode, final NearestState state, final List<KdNode> visited) {
		node.setVisited(true);
		visited.add(node);

		// Euclidean distance in raw lat/lon units, rounded to a long.
		final long distance = distance(node, searchNode);
		if (distance < state.getBestDistance()) {
			state.setBest(node);
			state.setBestDistance(distance);
		}

		final int splitAxis = node.getDepth() % 2;
		final KdNode leftChild = node.getLeft();
		final KdNode rightChild = node.getRight();

		// only descend into a child if the best distance reaches across the split plane
		if (leftChild != null && !leftChild.isVisited()) {
			leftChild.setVisited(true);
			visited.add(leftChild);
			final long splitValue;
			final long searchBound;
			if (splitAxis == 0) {
				splitValue = node.getPoint().lat;
				// Example: split latitude 100 and query latitude 130; with best distance 20 the
				// bound is 110, which is above 100, so the left side is skipped, and with best 40
				// the bound is 90, so it is searched.
				searchBound = searchNode.getPoint().lat - state.getBestDistance();
			} else {
				splitValue = node.getPoint().lon;
				searchBound = searchNode.getPoint().lon - state.getBestDistance();
			}
			if (searchBound <= splitValue) {
				searchNode(leftChild, searchNode, state, visited);
			}
		}

		if (rightChild != null && !rightChild.isVisited()) {
			rightChild.setVisited(true);
			visited.add(rightChild);
			final long splitValue;
			final long searchBound;
			if (splitAxis == 0) {
				splitValue = node.getPoint().lat;
				searchBound = searchNode.getPoint().lat + state.getBestDistance();
			} else {
				splitValue = node.getPoint().lon;
				searchBound = searchNode.getPoint().lon + state.getBestDistance();
			}
			if (searchBound >= splitValue) {
				searchNode(rightChild, searchNode, state, visited);
			}
		}
	}

	/**
	 * Example: (0,0) and (3,4) give 5.
	 */
	private static long distance(final KdNode n1, final KdNode n2) {
		return Math.round(Math.sqrt(Math.pow(n2.getPoint().lon - n1.getPoint().lon, 2) + Math.pow(n2.getPoint().lat - n1.getPoint().lat, 2)));
	}

	// Comparators
	private final static Comparator<Point2> latitudeComparator = new Comparator<Point2>() {
		@Override
		public int compare(final Point2 p1, final Point2 p2) {
			// Orders by latitude alone; points with equal latitude compare as 0.
			return p1.lat < p2.lat ? -1 : p1.lat == p2.lat ? 0 : 1;
		}
	};

	private final static Comparator<Point2> longitudeComparator = new Comparator<Point2>() {
		@Override
		public int compare(final Point2 p1, final Point2 p2) {
			return p1.lon < p2.lon ? -1 : p1.lon == p2.lon ? 0 : 1;
		}
	};

	// Nearest neighbor search state
	private final static class NearestState {
		private KdNode best;
		/**
		 * Starts at Long.MAX_VALUE so the first node searched becomes the best.
		 */
		private long bestDistance = Long.MAX_VALUE;

		public KdNode getBest() {
			return best;
		}

		public void setBest(final KdNode best) {
			this.best = best;
		}

		public long getBestDistance() {
			return bestDistance;
		}

		public void setBestDistance(final long bestDistance) {
			this.bestDistance = bestDistance;
		}
	}

	// Sublist holder
	private static class ListRange<E> extends AbstractList<E> {
		/**
		 * A view over indexes [from, to) of the backing list; every insert or removal through it
		 * moves 'to', so size() keeps matching the slice.
		 */
		private AbstractList<E> backing;
		private int from, to;

		public ListRange(final AbstractList<E> backing, final int from, final int to) {
			this.backing = backing;
			this.from = from;
			this.to = to;
		}

		@Override
		public E get(int index) {
			return backing.get(from + index);
		}

		@Override
		public void add(int index, E element) {
			backing.add(from + index, element);
			++to;
		}

		@Override
		public boolean add(E element) {
			add(size(), element);
			return true;
		}

		@Override
		public boolean addAll(int index, Collection<? extends E> c) {
			boolean modified = backing.addAll(from + index, c);
			if (modified) {
				to += c.size();
			}

			return modified;
		}

		@Override
		public void clear() {
			removeRange(0, size());
		}

		@Override
		public int size() {
			return to - from;
		}

		@Override
		public int indexOf(Object o) {
			return super.indexOf(o);
		}

		@Override
		public int lastIndexOf(Object o) {
			throw new UnsupportedOperationException();
		}

		@Override
		public E remove(int index) {
			final E value = backing.remove(from + index);
			--to;

			return value;
		}

		@Override
		protected void removeRange(int fromIndex, int toIndex) {
			// Removes through a sublist of the backing list, then shrinks the view by the number
			// removed.
			backing.subList(from + fromIndex, from + toIndex).clear();
			to -= toIndex - fromIndex;
		}

		@Override
		public E set(int index, E element) {
			return backing.set(from + index, element);
		}

		@Override
		public List<E> subList(int fromIndex, int toIndex) {
			// Offsets are relative to this view and become absolute in the backing list, so nested
			// views all address one list.
			return new ListRange<E>(backing, from + fromIndex, from + toIndex);
		}
	}

	// Node
	public static class KdNode implements Comparable {
		/**
		 * compareTo compares on the axis of this node's depth, and the constructor makes this node
		 * the parent of both children.
		 */
		private Point2 point;
		private KdNode left;
		private KdNode right;
		private KdNode parent;
		private int depth;
		private boolean visited;

		@Override
		public int compareTo(Object o) {
			return compareAlongAxis((KdNode) o);
		}

		public KdNode(final Point2 point, final KdNode left, final KdNode right, final int depth) {
			this.point = point;
			this.left = left;
			this.right = right;
			this.depth = depth;
			if (left != null) {
				this.left.setParent(this);
			}

			if (right != null) {
				this.right.setParent(this);
			}
		}

		public Point2 getPoint() {
			return point;
		}

		public KdNode getLeft() {
			return left;
		}

		public KdNode getRight() {
			return right;
		}

		public KdNode getParent() {
			return parent;
		}

		public void setParent(final KdNode parent) {
			this.parent = parent;
		}

		public int getDepth() {
			return depth;
		}

		public boolean isVisited() {
			return visited;
		}

		public void setVisited(final boolean visited) {
			this.visited = visited;
		}

		public int compareAlongAxis(final KdNode o) {
			return compareAxis(getPoint(), o.getPoint(), depth);
		}

		@Override
		public String toString() {
			return "(" + point.toString() + ", " + (left != null ? left.toString() : "null") + ", " + (right != null ? right.toString() : "null") + ", " + depth + ")";
		}

		/**
		 * An even axis compares latitude and an odd one longitude, matching the split order used
		 * in buildSubtree.
		 */
		static int compareAxis(final Point2 p1, final Point2 p2, final int axis) {
			final Comparator<Point2> comparator;
			if (axis % 2 == 0) {
				comparator = latitudeComparator;
			} else {
				comparator = longitudeComparator;
			}

			return comparator.compare(p1, p2);
		}
	}
}
