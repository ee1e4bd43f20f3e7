/*
 * Click callback for list items that passes the clicked item as Object, along with its adapter
 * position.
 */
package com.media.miplayer.interfaces;

/**
 * RV callback interface
 */
public interface OnRecyclerItemClickListener {

    void onItemClick(Object item, int position);
}
