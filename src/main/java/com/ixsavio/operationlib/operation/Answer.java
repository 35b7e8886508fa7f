/*
 * An answer is a value the player puts at an integer grid cell, with its sprite if one exists;
 * submit_answer compares it with each target.
 */
package com.ixsavio.operationlib.operation;

import com.ixsavio.operationlib.Sprite;

public class Answer
{
    int value;
    int x, y;
    Sprite sprite;  // may be null

    public Answer(int _value, int _x, int _y, Sprite _sprite)
    {
        value = _value;
        x = _x;
        y = _y;
        sprite = _sprite;
    }
}
