#!/usr/bin/env python3
"""Writes the version server stand-in's data: a database of a few chapters for each version, and
the version list of the server (data/) and of the app (src/main/assets/), whose fileSize is each
database's exact size. Run it from the project's root: python3 stubs/versionserver/make_data.py"""
import json, os, sqlite3

VERSES = {
    "KJV": {
        (1, 1): ["In the beginning God created the heaven and the earth.",
                 "And the earth was without form, and void; and darkness was upon the face of the deep. And the Spirit of God moved upon the face of the waters.",
                 "And God said, Let there be light: and there was light.",
                 "And God saw the light, that it was good: and God divided the light from the darkness.",
                 "And God called the light Day, and the darkness he called Night. And the evening and the morning were the first day."],
        (1, 2): ["Thus the heavens and the earth were finished, and all the host of them.",
                 "And on the seventh day God ended his work which he had made; and he rested on the seventh day from all his work which he had made.",
                 "And God blessed the seventh day, and sanctified it: because that in it he had rested from all his work which God created and made."],
        (2, 1): ["Now these are the names of the children of Israel, which came into Egypt; every man and his household came with Jacob.",
                 "Reuben, Simeon, Levi, and Judah,",
                 "Issachar, Zebulun, and Benjamin,"],
    },
    "ASV": {
        (1, 1): ["In the beginning God created the heavens and the earth.",
                 "And the earth was waste and void; and darkness was upon the face of the deep: and the Spirit of God moved upon the face of the waters.",
                 "And God said, Let there be light: and there was light.",
                 "And God saw the light, that it was good: and God divided the light from the darkness.",
                 "And God called the light Day, and the darkness he called Night. And there was evening and there was morning, one day."],
        (1, 2): ["And the heavens and the earth were finished, and all the host of them.",
                 "And on the seventh day God finished his work which he had made; and he rested on the seventh day from all his work which he had made.",
                 "And God blessed the seventh day, and hallowed it; because that in it he rested from all his work which God had created and made."],
        (2, 1): ["Now these are the names of the sons of Israel, who came into Egypt (every man and his household came with Jacob):",
                 "Reuben, Simeon, Levi, and Judah,",
                 "Issachar, Zebulun, and Benjamin,"],
    },
}
NAMES = {"KJV": "King James Version", "ASV": "American Standard Version"}
here = os.path.dirname(os.path.abspath(__file__))
versions = []
for seq, (code, chapters) in enumerate(VERSES.items(), 1):
    path = os.path.join(here, "data", "MultiVersionsBible_%s.db" % code)
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute("CREATE TABLE BibleVerses (Version TEXT, BookId INTEGER, ChapterId INTEGER, VerseId INTEGER, Verse TEXT)")
    for (book, chapter), verses in chapters.items():
        for no, verse in enumerate(verses, 1):
            db.execute("INSERT INTO BibleVerses VALUES (?, ?, ?, ?, ?)", (code, book, chapter, no, verse))
    db.commit()
    db.close()
    versions.append({"code": code, "name": NAMES[code], "publishVersion": "1.0", "fileSize": os.path.getsize(path),
                     "sequenceNo": seq, "publishStatus": "PUBLISHED", "fileUrls": [code + ".zip"]})
# a version that may not be given out yet: it can only be set up from a database already in place
versions.append({"code": "CNV", "name": "Chinese New Version", "publishVersion": "1.0", "fileSize": 4194304,
                 "sequenceNo": 3, "publishStatus": "STOP", "fileUrls": ["CNV.zip"]})

def write(path, publishVersion):
    with open(path, "w") as f:
        json.dump({"publishVersion": publishVersion, "bibleVersions": versions}, f, indent=1)
        f.write("\n")

write(os.path.join(here, "..", "..", "src", "main", "assets", "BibleVersionsList.json"), "1.0")
versions[0]["publishVersion"] = "1.1"  # the server has a newer KJV
write(os.path.join(here, "data", "BibleVersionsList.json"), "1.1")
