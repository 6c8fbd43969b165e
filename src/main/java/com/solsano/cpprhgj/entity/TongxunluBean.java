/*
 * Models a three-level contact book: return_data lists departments, each department's
 * contacts_list holds companies (ContactsListBeanX), and each company's contacts_list holds
 * contacts (ContactsListBean). Each contact carries a name, a phone and a wab_id.
 */
package com.solsano.cpprhgj.entity;

import java.util.List;

/** contacts/contacts's reply: departments, each with its companies and their contacts. */
public class TongxunluBean {
    private List<ReturnDataBean> return_data;

    public List<ReturnDataBean> getReturn_data() {
        return return_data;
    }

    public static class ReturnDataBean {
        private String sort_name;
        /**
         * The department and company levels use the same field names, sort_name and contacts_list,
         * but their lists hold different types. getContacts_list() therefore returns companies at
         * the top level and people one level down.
         */
        private List<ContactsListBeanX> contacts_list;

        public String getSort_name() {
            return sort_name;
        }

        public List<ContactsListBeanX> getContacts_list() {
            return contacts_list;
        }

        public static class ContactsListBeanX {
            private String sort_name;
            private List<ContactsListBean> contacts_list;

            public String getSort_name() {
                return sort_name;
            }

            public List<ContactsListBean> getContacts_list() {
                return contacts_list;
            }

            public static class ContactsListBean {
                private String contacts;
                private String phone;
                private String wab_id;

                public String getContacts() {
                    return contacts;
                }

                public String getPhone() {
                    return phone;
                }

                public String getWab_id() {
                    return wab_id;
                }
            }
        }
    }
}
