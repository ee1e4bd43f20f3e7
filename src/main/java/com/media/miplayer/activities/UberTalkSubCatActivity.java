package com.media.miplayer.activities;

/**
 * Sub categories of a Talk category: the same screen as the Music one, titled with the category.
 */
public class UberTalkSubCatActivity extends UberMusicSubCatActivity {
}
