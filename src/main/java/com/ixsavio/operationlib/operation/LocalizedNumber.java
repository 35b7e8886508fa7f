/*
 * A LocalizedNumber is one target value at a grid position, with its square type, the "?" sprite
 * shown while unanswered, a done flag set by submit_answer, and known wrong values that each have
 * their own spoken comment.
 */
package com.ixsavio.operationlib.operation;

import com.ixsavio.operationlib.Speaker;
import com.ixsavio.operationlib.Sprite;
import com.ixsavio.utils.Pair;

import java.util.ArrayList;

public class LocalizedNumber
{
    public int value;
    Sprite question;
    SquareType type;
    float x, y;
    boolean done;
    ArrayList<Pair> commented_errors;

    LocalizedNumber(int _value, float _x, float _y, SquareType _type)
    {
        x = _x;
        y = _y;
        value = _value;
        type = _type;
        done = false;
        commented_errors = new ArrayList<>();
    }

    public void add_error(int error, String comment)
    {
        commented_errors.add(new Pair(error, comment));
    }

    /**
     * Only the first entry whose error equals the answer value is spoken; false tells
     * submit_answer to fall back on a generic indication.
     */
    boolean comment_answer(Answer ans)
    {
        for (Pair err : commented_errors)
            if (ans.value == (int) err.first)
            {
                Speaker.push_word((String) err.second);
                return true;
            }
        return false;
    }
}
