package com.media.miplayer.interfaces;

/**
 * DialogRV callback interface
 */
public interface DialogRecyclerListener {

}
