package app.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A node of the memory tree: one part of an allocation's dotted name, with the allocation that
 * bears the whole name, if any.
 */
public class MemoryTreeNode
{
	private String name;
	private MemoryAllocation allocation;
	private MemoryTreeNode parent;
	List children = new ArrayList();

	MemoryTreeNode(String name, MemoryTreeNode parent)
	{
		this.name = name;
		this.parent = parent;
	}

	public MemoryAllocation getAllocation()
	{
		return allocation;
	}

	void setAllocation(MemoryAllocation allocation)
	{
		this.allocation = allocation;
	}

	MemoryTreeNode getParent()
	{
		return parent;
	}

	/** The size of its allocation and of those below it, in bytes. */
	long getTotalSize()
	{
		long size = allocation == null ? 0 : allocation.getSize();
		for (int i = 0; i != children.size(); i++)
			size += ((MemoryTreeNode) children.get(i)).getTotalSize();
		return size;
	}

	public String toString()
	{
		return name;
	}
}
