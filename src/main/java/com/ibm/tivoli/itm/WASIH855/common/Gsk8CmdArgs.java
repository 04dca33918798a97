/*
 * Holds the values that Gsk8Cmd turns into gsk8capicmd arguments: a source key file with its
 * label, password and type, and a target key database with its password and type. Gsk8Cmd builds
 * one object per key and reads its fields back through the getters while it assembles the command
 * line. Imports use the seven-value constructor and deletes use the three-value one.
 */
package com.ibm.tivoli.itm.WASIH855.common;

/**
* Simple bean class to hold gsk8capicmd commands parameters.
*/
public class Gsk8CmdArgs {
       
        private String key;
        /**
         * Gsk8Cmd checks this field for null before building either a delete or an import command,
         * and returns -1 without running anything when it is null.
         */
        private String pw;
        private String type;
        private String targetKey;
        private String targetPw;
        private String targetType;
        private String label;
        
        
        /**
         * The parameter order differs from the field order, because label comes second.
         * Gsk8Cmd.importKey passes the source file, the alias, a fixed source password, "pkcs12",
         * the ITM .kdb path, the stash password and "cms".
         */
        public Gsk8CmdArgs(String key, String label, String pw, String type, String targetKey, 
                        String targetPw, String targetType) {
                super();
                this.key = key;
                this.pw = pw;
                this.type = type;
                this.targetKey = targetKey;
                this.targetPw = targetPw;
                this.targetType = targetType;
                this.label = label;
        }

        /**
         * @param key
         * @param pw
         * @param label
         */
        public Gsk8CmdArgs(String key, String pw, String label) {
                super();
                // Gsk8Cmd.deleteKey passes the .kdb path, the stash password and the alias here;
                // type and every target field stay null.
                this.key = key;
                this.pw = pw;
                this.label = label;
        }

        public String getKey() {
                return key;
        }
        public String getPw() {
                return pw;
        }
        public String getType() {
                return type;
        }

        public String getTargetKey() {
                return targetKey;
        }
        public String getTargetPw() {
                return targetPw;
        }
        public String getTargetType() {
                return targetType;
        }

        public void setKey(String key) {
                this.key = key;
        }
        public void setPw(String pw) {
                this.pw = pw;
        }
        public void setType(String type) {
                this.type = type;
        }
        public void setTargetKey(String targetKey) {
                this.targetKey = targetKey;
        }
        public void setTargetPw(String targetPw) {
                this.targetPw = targetPw;
        }
        public void setTargetType(String targetType) {
                this.targetType = targetType;
        }

        public void setLabel(String label) {
                this.label = label;
        }

        public String getLabel() {
                return label;
        }

        /**
         * StringBuffer.append writes a null key, type or label as the text "null".
         */
        public String toString() {
                StringBuffer sb = new StringBuffer();
                sb.append("Gsk8CmdArgs [");
                sb.append("key=");
                sb.append(key);
                sb.append(", pw=");
                // passwords are masked because this text is written to the trace
                sb.append(pw == null ? "null" : "********");
                sb.append(", type=");
                sb.append(type);
                sb.append(", targetKey=");
                sb.append(targetKey);
                sb.append(", targetPw=");
                sb.append(targetPw == null ? "null" : "********");
                sb.append(", targetType=");
                sb.append(targetType);
                sb.append(", label=");
                sb.append(label);
                sb.append("]");
                return sb.toString();
        }
        
}
