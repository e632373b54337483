// Stand-in for PdfiumAndroid (com.shockwave.pdfium), which no registry serves: the document information the viewer reports.
package com.shockwave.pdfium;

/** Holds only what PDFView.getDocumentMeta hands out. */
public class PdfDocument {

    /** The document information dictionary; an entry the file does not give is "". */
    public static class Meta {
        String title = "";
        String author = "";
        String subject = "";
        String keywords = "";
        String creator = "";
        String producer = "";
        String creationDate = "";
        String modDate = "";

        public Meta() {
        }

        /** Sets the entry named by its PDF key (Title, Author, ...); unknown keys are ignored. */
        public void set(String key, String value) {
            switch (key) {
                case "Title": title = value; break;
                case "Author": author = value; break;
                case "Subject": subject = value; break;
                case "Keywords": keywords = value; break;
                case "Creator": creator = value; break;
                case "Producer": producer = value; break;
                case "CreationDate": creationDate = value; break;
                case "ModDate": modDate = value; break;
                default: break;
            }
        }

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getSubject() {
            return subject;
        }

        public String getKeywords() {
            return keywords;
        }

        public String getCreator() {
            return creator;
        }

        public String getProducer() {
            return producer;
        }

        public String getCreationDate() {
            return creationDate;
        }

        public String getModDate() {
            return modDate;
        }
    }
}
