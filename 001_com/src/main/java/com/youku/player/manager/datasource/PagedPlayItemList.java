/*
 * A play list that also keeps a cursor (position) and paging counters, with the step direction set
 * by playOrderType. get moves the cursor to the index it reads whenever the element is non-null,
 * so next, previous and getCurrent move it through get as well. Order 0 steps to higher indexes on
 * next, and any other value steps to lower ones; hasNext and hasPrevious use the same index
 * computation as next and previous. clear resets page, cursor and total along with the elements.
 */
package com.youku.player.manager.datasource;

import java.util.ArrayList;

public class PagedPlayItemList<T> extends ArrayList<T> 
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Because this is 0, clear leaves the cursor on the first index rather than at a negative
     * value.
     */
    private static final int INVALID_POSITION = 0;
    
    private int position = 0;
    private int currentPage;
    private int total;
    private int pageSize;
    
    private int playOrderType; //0:正序，1:逆序
    
    /**
     * A null element leaves the cursor unchanged; reading through an iterator does not go through
     * this method.
     */
    @Override
    public T get(int index) {
    	T playItem = super.get(index);
    	if(playItem != null) {
    		position=index;
    	}
    	
    	return playItem;
    }
    
    public boolean hasMore() {        
        // True for an empty list so the first page gets requested; e.g. total 30 with 15 loaded
        // gives true, and 30 loaded gives false.
        return size()==0 || size() < getTotal();
    }
    
    public int getPositionInOrder() {
        // With order 0 the index is counted from the end: size 10 and position 2 give 7; any other
        // order returns position as is.
        return playOrderType == 0 ? size() - 1 - position : position;
    }
    
    public boolean hasPrevious() {
        int previousIndex=getPreviousIndex();
    	return previousIndex>=0 && previousIndex<size();
    }
    
    public boolean hasNext() {
        int nextIndex=getNextIndex();
        return nextIndex>=0 && nextIndex<size();
    }
    
    public T getCurrent() {
    	// A negative cursor is clamped to 0: position -1 on a non-empty list returns the first
    	// item and sets the cursor to 0, while an empty list returns null.
    	int index = Math.max(0, position);
    	if(index>=0 && index < size()){
    		position=index;
    		return get(index);
    	}
    	
    	return null;
    }    
    
    @Override
    public void clear() {
        currentPage = 0;
        setPosition(INVALID_POSITION);
        setTotal(0);
        super.clear();
    }

    public T previous() {
       int previousIndex=getPreviousIndex();
       if(previousIndex>=0 && previousIndex<size()) {
    	   position=previousIndex;
    	   return get(previousIndex);
       }    
       
       return null;
    }
    
    public int getPreviousIndex() {
        // The result can be -1 or size(), so callers range-check it before use.
        return  playOrderType == 0 ? position - 1 : position + 1;
    }    
    
    public int getNextIndex() {
    	return playOrderType == 0 ? position + 1 : position - 1;
    }
    
    public T next() {
    	int nextIndex=getNextIndex();
        if(nextIndex>=0 && nextIndex<size())
        {
            position=nextIndex;
            return  get(position);
        }
        return null;
    }
    
    public int getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }
    
	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getTotal() {
        // Never less than the loaded size, so a server total smaller than what is already loaded
        // is ignored.
        return Math.max(this.size(), total);
    }

    public void setTotal(int total) {
        this.total = total;
    }

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPlayOrderType() {
		return playOrderType;
	}

	public void setPlayOrderType(int playOrderType) {
		this.playOrderType = playOrderType;
	}
}
