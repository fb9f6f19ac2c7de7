-- A game's main.lua using the plug-in: shows a placement once the SDK is ready, hides it once shown.
local ads = require "plugin.coronaAds"

local placement = "banner"

local function listener(event)
    local fields = {}
    for key, value in pairs(event) do
        fields[#fields + 1] = key .. "=" .. tostring(value)
    end
    table.sort(fields)
    print(event.phase .. ": " .. table.concat(fields, " "))

    if event.phase == "init" then
        ads.show(placement, true)
    elseif event.phase == "shown" then
        ads.hide(placement)
    end
end

ads.init("MY_APP_KEY", listener)
