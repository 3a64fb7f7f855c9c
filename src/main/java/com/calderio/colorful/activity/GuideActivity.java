package com.calderio.colorful.activity;

// SKELETON: to be written.
public class GuideActivity extends BaseActivity {
}
