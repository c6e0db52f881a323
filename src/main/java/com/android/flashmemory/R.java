package com.android.flashmemory;

public final class R {
}
