package com.selvevik.android
