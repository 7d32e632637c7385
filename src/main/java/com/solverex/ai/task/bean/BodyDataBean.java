/*
 * Gson target for the user's body profile; the fields keep the server's strings, so callers
 * compare against "1", "0" or "0001" rather than parse numbers.
 */
package com.solverex.ai.task.bean;

import java.io.Serializable;

public class BodyDataBean extends BaseBean {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Numeric strings: gender "1" is male, "0" means height or weight unset, "0001" an unset
         * birth year.
         */
        private String gender;
        private String height;
        private String weight;
        private String birthday;
        /**
         * The only numeric field; Gson leaves it 0 when the reply has no age.
         */
        private int age;

        public String getGender() {
            return gender;
        }

        public String getHeight() {
            return height;
        }

        public String getWeight() {
            return weight;
        }

        public String getBirthday() {
            return birthday;
        }

        public int getAge() {
            return age;
        }
    }
}
