/*
 * Declares an empty public class with no fields or methods.
 */
package com.garrano.modules.easyrec;

public class EasyRecBUS
{
}
