/*
 * Holds one questionnaire question with its options and answers; mul_answer starts as an empty
 * list, not null.
 */
package com.synolor.townhealth.Bean;

import java.util.ArrayList;
import java.util.List;

// 問卷
public class QuestionnaireBean {
    public String name;
    public String type;
    public String question;
    public String answer;
    public String[] option;
    public String[] answer_array;
    public List<String> mul_answer = new ArrayList<>();
}
