/*
 * Random-access list whose g yields a list of the given capacity.
 */
package com.google.protobuf;

import java.util.List;
import java.util.RandomAccess;

public interface a1_2 extends List, RandomAccess {
    a1_2 g(int capacity);
}
